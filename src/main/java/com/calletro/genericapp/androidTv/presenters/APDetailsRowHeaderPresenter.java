/*
 * Renders a row header as a details panel with the model's name, show name and description,
 * inflated from the layout named by the UI component's first cell style and stretched to the
 * screen width. Binding reads the model from the row's APHeaderItem. Unbinding clears the texts
 * and the image so recycled headers show nothing stale. Unlike APDetailsPresenter, empty fields
 * are not hidden, and any failure during binding is swallowed.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.datatype.APHeaderItem;

public class APDetailsRowHeaderPresenter extends RowHeaderPresenter {
    private static final String TAG = APDetailsRowHeaderPresenter.class.getSimpleName();
    private final ZappScreen.ZappUiComponent zappUiComponent;

    public APDetailsRowHeaderPresenter(ZappScreen.ZappUiComponent zappUiComponent) {
        this.zappUiComponent = zappUiComponent;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching gives the root layout params, which the
        // next line changes.
        View view = ((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(OSUtil.getLayoutResourceIdentifier(zappUiComponent.styles.cellStyles.get(0)), parent, false);
        // The width is set on the header view itself, whereas APDetailsPresenter widens the
        // parent.
        view.getLayoutParams().width = OSUtil.getScreenWidth(parent.getContext());
        return new DetailsRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // A null item gives a null header item whose access then throws. That, a failed cast, or a
        // null view all land in the empty catch, so any fields after the failing one are left
        // unset.
        try {
            // The item must be a Row whose header item is an APHeaderItem.
            APHeaderItem apHeaderItem = (item == null) ? null : (APHeaderItem) ((Row) item).getHeaderItem();
            DetailsRowViewHolder holder = (DetailsRowViewHolder) viewHolder;
            APModel apModel = apHeaderItem.getApModel();
            holder.mTitleView.setText(apModel.getName());
            holder.SubTitle.setText(apModel.getShow_name());
            holder.description.setText(apModel.getDescription());

        } catch (Exception e) {

        }

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        super.onUnbindViewHolder(viewHolder);

        // The cast assumes holders from onCreateViewHolder. Each view may be absent from the
        // layout and is null-checked before it is cleared.
        DetailsRowViewHolder holder = (DetailsRowViewHolder) viewHolder;
        if (holder.mTitleView != null) {
            holder.mTitleView.setText(null);
        }

        if (holder.SubTitle != null) {
            holder.SubTitle.setText(null);
        }

        if (holder.description != null) {
            holder.description.setText(null);
        }

        if (holder.bgImageView != null) {
            holder.bgImageView.setImageDrawable(null);
        }
    }

    public class DetailsRowViewHolder extends RowHeaderPresenter.ViewHolder {
        TextView mTitleView;
        TextView SubTitle;
        TextView description;
        ImageView bgImageView;

        public DetailsRowViewHolder(View view) {
            super(view);
            mTitleView = (TextView) view.findViewById(R.id.item_primary_text);
            SubTitle = (TextView) view.findViewById(R.id.item_secondary_text);
            description = (TextView) view.findViewById(R.id.item_description_text);
            bgImageView = (ImageView) view.findViewById(R.id.main_image);
        }
    }
}
