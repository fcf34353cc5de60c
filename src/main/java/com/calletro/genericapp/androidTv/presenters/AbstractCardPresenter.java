package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v17.leanback.widget.av;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.models.Card;

/**
 * Base for card presenters. Each holder's view is the T made by onCreateView, and bound items must
 * be Card.
 */
public abstract class AbstractCardPresenter<T extends BaseCardView> extends av {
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
    public final a_2 onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new a_2(cardView);
    }

    @Override
    public final void onBindViewHolder(a_2 viewHolder, Object item) {
        // Unchecked casts: a non-Card item throws ClassCastException, and the holder view must be
        // the T from onCreateView.
        onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    public abstract void onBindViewHolder(Card card, T cardView);

    @Override
    public final void onUnbindViewHolder(a_2 viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    /**
     * Does nothing by default; subclasses override it to clear per-card view state.
     */
    public void onUnbindViewHolder(T cardView) {
    }
}
