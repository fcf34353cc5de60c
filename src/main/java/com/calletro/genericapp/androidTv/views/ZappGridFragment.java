/*
 * Shows a grid of cards under an optional detail header, and serves as a BrowseFragment's main
 * fragment. onCreate reads the data model and asks TvScreensManager to prepare the screen. It then
 * reads the screen from the arguments and builds the grid from the second ui component.
 * onCreateView adds a detail view to the header container when the first component is a
 * DETAIL_VIEW. onScreenPrepared replaces the stored screen and starts a UiDataComponentsLoader.
 * That loader's onComponentsUpdate adds cards to the adapter created in setupAdapter.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.CardClickedListener;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvMannagerListener;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.APDetailsPresenter;
import com.calletro.genericapp.androidTv.presenters.APVerticalGridPresenter;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;
import com.calletro.model.APModel;

import java.util.Map;

public class ZappGridFragment extends VerticalGridFragment implements BrowseFragment.MainFragmentAdapterProvider, ZappScreenTvMannagerListener, ZappUiLoaderListener {
    static final String TAG = ZappGridFragment.class.getSimpleName();

    private static final int ZOOM_FACTOR = 2;
    /**
     * Column count used when the grid component's rule is not positive.
     */
    private static final int DEFAULF_COLUMNS = 3;
    APModel apModel;
    TvZappScreen zappScreen;
    APDetailsPresenter detailsCardPresenter;
    Presenter.ViewHolder detailViewHolder;
    /**
     * Created once with this fragment and returned to the hosting BrowseFragment.
     */
    private BrowseFragment.MainFragmentAdapter mainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this);
    private ArrayObjectAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
        apModel = (APModel) getArguments().getSerializable("data_model");
        // Screen preparation starts before zappScreen is read below. A callback delivered during
        // this call would store its screen first, and that screen would then be replaced by the
        // argument.
        TvScreensManager.getInstance().prepareScreenData(apModel, this);
        zappScreen = (TvZappScreen) getArguments().getSerializable("zapp_screen");
        // setupAdapter needs zappScreen, so it must follow the read above.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The detail view must go into a view from the inflated layout, so this runs after super
        // has built it.
        addDetailView((ViewGroup)view.findViewById(R.id.header_container));
        return view;
    }

    private void addDetailView(ViewGroup container) {
        TvZappScreen.ZappUiComponent component = zappScreen.uiComponents.get(0);
        if(component.type == TvZappScreen.ZappComponentType.DETAIL_VIEW) {
            this.detailsCardPresenter = new APDetailsPresenter(component);
            detailViewHolder = this.detailsCardPresenter.onCreateViewHolder(container);
            // Index 0 places the detail view before any children the header container already has.
            container.addView(detailViewHolder.view, 0);
            // Bound to whatever apModel holds at this moment, which may be a model delivered by
            // onScreenRootDataLoaded.
            this.detailsCardPresenter.onBindViewHolder(detailViewHolder, apModel);
        }
    }

    protected void setupAdapter() {
        if (zappScreen != null) {
            VerticalGridPresenter presenter = new APVerticalGridPresenter(ZOOM_FACTOR, false);
            // Columns come from the second component's rules: a positive value is used as is,
            // otherwise 3. A rule of 4 gives 4 columns and 0 gives 3.
            if(zappScreen.uiComponents.get(1).rules.numOfColumns > 0) {
                presenter.setNumberOfColumns(zappScreen.uiComponents.get(1).rules.numOfColumns);
            }
            else {
                presenter.setNumberOfColumns(DEFAULF_COLUMNS);
            }
            presenter.setShadowEnabled(false);

            setGridPresenter(presenter);
            // Cards use the second component's style, so uiComponents needs at least two entries.
            mAdapter = new ArrayObjectAdapter(new ImageCardViewPresenter(getActivity(), zappScreen.uiComponents.get(1)));
            this.setAdapter(mAdapter);
        }
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onScreenPrepared(TvZappScreen tvZappScreen) {
        // The prepared screen replaces the stored one. The grid presenter already built from the
        // old screen is kept.
        zappScreen = tvZappScreen;
        // call dataLLoader with the zappScreen  and handle the update changes
        UiDataComponentsLoader loader = new UiDataComponentsLoader(this);
        loader.loadGenericSetData(zappScreen);
    }

    @Override
    public void onScreenRootDataLoaded(APModel zappData) {
        this.apModel = zappData;
    }

    @Override
    public void onComponentsUpdate(Map<TvZappScreen.ZappUiComponent, CardRow> list) {

        for(CardRow cardRow : list.values()) {
            // Null rows are skipped. Each other row's cards are inserted at index 0, ahead of
            // earlier ones.
            if(cardRow != null) {
                mAdapter.addAll(0, cardRow.getCards());
            }

        }
    }

}
