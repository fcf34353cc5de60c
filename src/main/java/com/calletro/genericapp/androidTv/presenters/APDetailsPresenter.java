/*
 * Shows one model's title, show name and description as a details row, using the layout named by
 * the first cell style of the supplied Zapp UI component. createRowViewHolder inflates that
 * layout, and the holder looks up the text and image views. onBindRowViewHolder takes the model
 * from an APRow or uses an APModel directly, then fills or hides each field. onUnbindRowViewHolder
 * clears the texts and the image, so a recycled holder starts blank. Any of the four views may be
 * absent from the layout, and every access checks for null.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.models.APRow;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class APDetailsPresenter extends RowPresenter {
    private static final String TAG = APDetailsPresenter.class.getSimpleName();
    protected final TvZappScreen.ZappUiComponent zappUiComponent;

    public APDetailsPresenter(TvZappScreen.ZappUiComponent zappUiComponent) {
        this.zappUiComponent = zappUiComponent;
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        // Only the first cell style is read, so an empty style list throws. Inflating with a null
        // parent means the layout root's own layout params are not applied.
        View view = ((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(OSUtil.getLayoutResourceIdentifier(zappUiComponent.styles.cellStyles.get(0)), null);
        // The parent container is widened to the screen width, not the new row view, by changing
        // the parent's existing layout params.
        parent.getLayoutParams().width = OSUtil.getScreenWidth(parent.getContext());
        // Runs on every holder creation and turns off the base class's select effect for this
        // presenter.
        setSelectEffectEnabled(false);
        return new APDetailsViewHolder(view);
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder holder, Object item) {
        APModel apModel = null;

        // parse object according to type
        if (item != null) {
            // A Row item is cast to APRow, so a Row that is not an APRow throws. Any other type
            // leaves apModel null, and only super binds.
            if (item instanceof Row) {
                APRow apRow = (APRow) item;
                apModel = apRow.getApModel();
            } else if (item instanceof APModel) {
                apModel = (APModel) item;
            }
        }

        if(apModel != null) {
            APDetailsViewHolder viewHolder = (APDetailsViewHolder) holder;

            // An empty field hides its view. The title is shown again when set; for the other views
            // setting text never makes them visible again, so a reused hidden holder stays hidden.
            if (StringUtil.isEmpty(apModel.getName())) {
                if (viewHolder.titleView != null) {
                    viewHolder.titleView.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.titleView != null) {
                    viewHolder.titleView.setText(apModel.getName());
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                }
            }

            if (StringUtil.isEmpty(apModel.getShow_name())) {
                if (viewHolder.subTitle != null) {
                    viewHolder.subTitle.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.subTitle != null) {
                    viewHolder.subTitle.setText(apModel.getShow_name());
                }
            }

            if (StringUtil.isEmpty(apModel.getDescription())) {
                if (viewHolder.description != null) {
                    viewHolder.description.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.description != null) {
                    viewHolder.description.setText(apModel.getDescription());
                }
            }
        }

        // The base bind runs for every item, including null items and items that produced no
        // model.
        super.onBindRowViewHolder(holder, item);
    }

    @Override
    protected void onUnbindRowViewHolder(ViewHolder holder) {
        // The cast assumes every holder came from createRowViewHolder. The background image is
        // only cleared here, because binding in this class never sets one.
        APDetailsViewHolder viewHolder = (APDetailsViewHolder) holder;

        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(null);
        }

        if (viewHolder.subTitle != null) {
            viewHolder.subTitle.setText(null);
        }

        if (viewHolder.description != null) {
            viewHolder.description.setText(null);
        }

        if (viewHolder.bgImageView != null) {
            viewHolder.bgImageView.setImageDrawable(null);
        }
    }

    /**
     * A view id missing from the inflated layout leaves its field null, which both binding and
     * unbinding tolerate.
     */
    public class APDetailsViewHolder extends ViewHolder {
        TextView titleView;
        TextView subTitle;
        TextView description;
        ImageView bgImageView;

        public APDetailsViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.item_primary_text);
            subTitle = (TextView) view.findViewById(R.id.item_secondary_text);
            description = (TextView) view.findViewById(R.id.item_description_text);
            bgImageView = (ImageView) view.findViewById(R.id.main_image);
        }
    }
}
