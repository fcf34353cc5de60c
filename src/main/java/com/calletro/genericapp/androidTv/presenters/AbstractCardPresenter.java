/*
 * Base for card presenters. Subclasses supply a card view through onCreateView and fill it from a
 * Card. The final leanback hooks wrap the view in a plain ViewHolder and cast the item and view
 * for them. The bound item must be a Card, or the cast throws ClassCastException.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.models.Card;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";

    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract T onCreateView();

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    public abstract void onBindViewHolder(Card card, T cardView);

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * The default unbind does nothing.
     */
    public void onUnbindViewHolder(T cardView) {
    }
}
