package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.RowHeaderView;
import android.support.v17.leanback.widget.av;
import android.support.v17.leanback.widget.aw;
import android.support.v17.leanback.widget.bb;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.models.APListRow;
import com.calletro.util.OSUtil;

public class APClassPresenterSelector extends aw {
    private Context context;
    /**
     * These are static, so every selector instance shares them. The 4 passed here is replaced on
     * each bind by the row's own getNumRows().
     */
    private static APListRowPresenter largeRowPresenter = new APListRowPresenter(4);
    private static APListRowPresenter regularRowPresenter = new APListRowPresenter();
    private int screenWidth;

    public APClassPresenterSelector(Context context) {
        this.context = context;
        // The width is read once at construction; later changes to the screen width are not seen.
        screenWidth = OSUtil.getScreenWidth(context);
    }

    /**
     * Only items whose class is exactly APListRow can get the large presenter; subclasses and
     * other types get the regular one. The item must be non-null.
     */
    @Override
    public av getPresenter(Object item) {
        // default regular presenter
        APListRowPresenter presenter = regularRowPresenter;

        /*
         * assign large presenter when conditions match otherwise
         * fallback to the default one
         */

        if (item.getClass().equals(APListRow.class)) {
            APListRow apListRow = (APListRow) item;
            // The header presenter of the shared static regular presenter is replaced on every
            // APListRow lookup, even when the large one is returned. The last selector's context
            // therefore applies to every row that uses it.
            regularRowPresenter.setHeaderPresenter(new CustomRowHeaderPresenter(context));

            // if the row takes the entire screen size, assign otherwise fallback is default
            if (apListRow.getWidth() >= screenWidth) {
                presenter = largeRowPresenter;
            }
        }
        return presenter;
    }

    @Override
    public av[] getPresenters() {
        return super.getPresenters();
    }

    public class CustomRowHeaderPresenter extends bb {

        private Context context;

        public CustomRowHeaderPresenter(Context context) {
            this.context = context;
        }

        /**
         * Inflates the leanback row header layout and tints its text with "tv_row_header_color",
         * resolved through the outer context.
         */
        @Override
        public av.a_2 onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(android.support.v17.leanback.a_2.j.lb_row_header, parent, false);
            ((RowHeaderView) view.findViewById(android.support.v17.leanback.a_2.h.row_header))
                    .setTextColor(context.getResources()
                            .getColor(OSUtil.getColorResourceIdentifier("tv_row_header_color")));

            a_2 viewHolder = new bb.a_2(view);
            return viewHolder;
        }
    }
}
