/*
 * Lays out a screen as a vertical stack of leanback rows and hands itself to a BrowseFragment as
 * its main fragment. Creating the view reads the data model and the screen from the arguments and
 * asks TvScreensManager to prepare the screen, with this fragment as listener. If the first
 * component is a detail view, that view is added to the parent container. When onScreenPrepared
 * arrives, the prepared screen replaces the stored one and a UiDataComponentsLoader is started.
 * Its onComponentsUpdate turns each GRID component into a card row and appends it to rowsAdapter,
 * which onActivityCreated creates. onDestroyView removes the detail view again.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.CardClickedListener;
import com.calletro.genericapp.androidTv.PicassoBackgroundManager;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvMannagerListener;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.models.APDetailRow;
import com.calletro.genericapp.androidTv.models.APListRow;
import com.calletro.genericapp.androidTv.models.APRow;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.APClassPresenterSelector;
import com.calletro.genericapp.androidTv.presenters.APDetailsPresenter;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.datatype.APHeaderItem;

import java.util.Map;

public class ZappDetailRowsFragment extends RowsFragment implements BrowseFragment.MainFragmentAdapterProvider, ZappScreenTvMannagerListener, ZappUiLoaderListener {
    static final String TAG = ZappDetailRowsFragment.class.getSimpleName();

    private static final String WIDTH_SUFFIX = "_width";
    APDetailsPresenter detailsCardPresenter;
    Presenter.ViewHolder detailViewHolder;
    private TvZappScreen zappScreen;
    private APModel apModel;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Created once with this fragment and returned to the hosting BrowseFragment. enableScaling
     * changes its scaling flag.
     */
    private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this);
    private PicassoBackgroundManager picassoBackgroundManager;
    /**
     * True when the screen's first ui component is a DETAIL_VIEW.
     */
    boolean isDetailViewFirstRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        apModel = (APModel) getArguments().getSerializable("data_model");
        zappScreen = (TvZappScreen) getArguments().getSerializable("zapp_screen");

        zappScreen = (TvZappScreen) getArguments().getSerializable("zapp_screen");
        // Reads only the first component, so uiComponents must not be empty.
        isDetailViewFirstRow = zappScreen.uiComponents.get(0).type == TvZappScreen.ZappComponentType.DETAIL_VIEW;
        // The prepared screen and root data come back later through onScreenPrepared and
        // onScreenRootDataLoaded.
        TvScreensManager.getInstance().prepareScreenData(apModel, this);
        // The detail view is built here, bound to the model read from the arguments.
        setupDetailView(container);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The detail view sits in the container beside this fragment's view; it goes with it.
        if (detailViewHolder != null && detailViewHolder.view.getParent() != null) {
            ((ViewGroup) detailViewHolder.view.getParent()).removeView(detailViewHolder.view);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs in onActivityCreated because it needs the activity.
        picassoBackgroundManager = new PicassoBackgroundManager(getActivity());

        // rowsAdapter must exist before onComponentsUpdate appends rows to it.
        setupAdapter();
        setupEventListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupDetailView( ViewGroup container) {
        // Only a DETAIL_VIEW as the first component gets a detail view. Otherwise nothing is
        // added.
        TvZappScreen.ZappUiComponent component = zappScreen.uiComponents.get(0);
            if(component.type == TvZappScreen.ZappComponentType.DETAIL_VIEW) {
                this.detailsCardPresenter = new APDetailsPresenter(component);
                detailViewHolder = this.detailsCardPresenter.onCreateViewHolder(container);
                // Adding at index getChildCount puts the detail view after every child the
                // container already has.
                container.addView(detailViewHolder.view,container.getChildCount());
                this.detailsCardPresenter.onBindViewHolder(detailViewHolder, apModel);
            }

    }

    private void setupAdapter() {
        APClassPresenterSelector presenterSelector = new APClassPresenterSelector(getActivity());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
    }

    /**
     * Puts the detail row at the component's position in uiComponents. A component at index 0
     * becomes the top row.
     */
    private void setDetailViewAdapter(ZappScreen.ZappUiComponent zappUiComponent, APModel apModel) {
        APRow item = createDetailViewRow(apModel);
        int index = zappScreen.uiComponents.indexOf(zappUiComponent);
        rowsAdapter.add(index, item);
    }

    private APRow createDetailViewRow(APModel apModel) {
        return new APDetailRow(apModel);
    }

    /**
     * Copies the entry's cards into an adapter whose presenter is styled by that component. The
     * row takes its model from the CardRow.
     */
    private Row createCardsRow(Map.Entry<TvZappScreen.ZappUiComponent, CardRow> entry) {
        ImageCardViewPresenter imageCardViewPresenter = new ImageCardViewPresenter(getActivity(), entry.getKey());
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(imageCardViewPresenter);

        for (Card card : entry.getValue().getCards()) {
            adapter.add(card);
        }
        APListRow row = new APListRow(adapter, entry.getValue().getApModel());
        // Any positive numOfRows sets that many rows, and 0 keeps the default.
        if(entry.getKey().rules.numOfRows > 0) {
            row.setNumRows(entry.getKey().rules.numOfRows);
        }

        // The dimension resource name is the first cell style plus "_width". A style "card" looks
        // up "card_width".
        String cardwidthResourceId = entry.getKey().styles.cellStyles.get(0) + WIDTH_SUFFIX;
        // Despite its name, this holds the resource id of that width dimension, which getDimension
        // turns into a size in pixels.
        int cardMinimumSidePadding = OSUtil.getDimenResourceIdentifier(cardwidthResourceId);
        row.setWidth(getResources().getDimension(cardMinimumSidePadding));
        // A header is set only when the style marks it visible and the row has at least one card.
        if(entry.getKey().styles.header.isVisible && entry.getValue().getCards().size() > 0) {
            row.setHeaderItem(new APHeaderItem(entry.getValue().getApModel()));
        }
        return row;
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onScreenPrepared(TvZappScreen tvZappScreen) {
        // The prepared screen replaces the one read from the arguments before loading begins.
        zappScreen = tvZappScreen;
        // call dataLLoader with the zappScreen  and handle the update changes
        UiDataComponentsLoader loader = new UiDataComponentsLoader(this);
        loader.loadGenericSetData(zappScreen);
    }

    public void enableScaling(boolean enabled) {
        mMainFragmentAdapter.setScalingEnabled(enabled);
    }

    @Override
    public void onScreenRootDataLoaded(APModel zappData) {
        // Replaces the model read from the arguments. The detail view keeps the model it was
        // already bound to.
        this.apModel = zappData;
    }

    @Override
    public void onComponentsUpdate(Map<TvZappScreen.ZappUiComponent, CardRow> list) {
        // here we get the data so set up the view..
       for(Map.Entry<TvZappScreen.ZappUiComponent, CardRow> entry : list.entrySet()) {
           // Only GRID components become rows. Other types are ignored, and rows are appended in
           // the map's iteration order.
           switch (entry.getKey().type) {
               case GRID:
                   Row row = createCardsRow(entry);
                   rowsAdapter.add(row);
                    break;
           }

       }
    }

}
