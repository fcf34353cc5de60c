/*
 * Chooses the presenter leanback uses for each row. Rows whose class is exactly APListRow and
 * whose width reaches the screen width get a presenter built with the argument 4. Every other
 * item, including subclasses of APListRow, gets the regular presenter. Both presenters are static
 * and shared, and each APListRow lookup also fits the regular one with a header presenter that
 * recolours header text.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.models.APListRow;
import com.calletro.util.OSUtil;

public class APClassPresenterSelector extends PresenterSelector {
    private Context context;
    /**
     * These are static, so every selector instance and every screen share the same two presenters
     * and any header presenter set on them.
     */
    private static APListRowPresenter largeRowPresenter = new APListRowPresenter(4);
    private static APListRowPresenter regularRowPresenter = new APListRowPresenter();
    private int screenWidth;

    public APClassPresenterSelector(Context context) {
        // Only the application context is retained. The screen width is read once here and is not
        // refreshed later.
        this.context = context.getApplicationContext();
        screenWidth = OSUtil.getScreenWidth(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // default regular presenter
        APListRowPresenter presenter = regularRowPresenter;

        /*
         * assign large presenter when conditions match otherwise
         * fallback to the default one
         */

        if (item.getClass().equals(APListRow.class)) {
            APListRow apListRow = (APListRow) item;
            // Each lookup for an APListRow installs a new header presenter on the shared regular
            // presenter. The large presenter's header presenter is never changed here.
            regularRowPresenter.setHeaderPresenter(new CustomRowHeaderPresenter(context));

            // if the row takes the entire screen size, assign otherwise fallback is default
            if (apListRow.getWidth() >= screenWidth) {
                presenter = largeRowPresenter;
            }
        }
        return presenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return super.getPresenters();
    }

    /**
     * Inflates leanback's standard row header layout and sets its text colour from the resource
     * named tv_row_header_color, looked up each time a holder is created.
     */
    public class CustomRowHeaderPresenter extends RowHeaderPresenter {

        private Context context;

        public CustomRowHeaderPresenter(Context context) {
            this.context = context;
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(androidx.leanback.R.layout.lb_row_header, parent, false);
            ((RowHeaderView) view.findViewById(androidx.leanback.R.id.row_header))
                    .setTextColor(context.getResources()
                            .getColor(OSUtil.getColorResourceIdentifier("tv_row_header_color")));

            ViewHolder viewHolder = new RowHeaderPresenter.ViewHolder(view);
            return viewHolder;
        }
    }
}
