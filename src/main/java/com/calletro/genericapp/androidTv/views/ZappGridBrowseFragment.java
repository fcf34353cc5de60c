/*
 * Shows a screen's cards in a leanback grid without shadows or focus zoom. Creating the view reads
 * the screen from the "zapp_screen" argument, starts a loader that reports to this fragment, and
 * sets up the grid. The column count comes from the first ui component's rules and the card style
 * from the second, so the screen needs at least two components. Loaded cards arrive through
 * onComponentsUpdate.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.androidTv.CardClickedListener;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;
import com.calletro.model.APModel;

import java.util.Map;

/**
 * Handles Generic set views.
 */
public class ZappGridBrowseFragment extends APGridFragment implements ZappUiLoaderListener {
    static final String TAG = ZappGridBrowseFragment.class.getSimpleName();

    private final int ZOOM_FACTOR = 1;
    private ArrayObjectAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clicks are handled from onCreate, before the view exists.
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        APModel apModel = (APModel) getArguments().getSerializable("data_model");

        TvZappScreen tvZappScreen = (TvZappScreen) getArguments().getSerializable("zapp_screen");
        UiDataComponentsLoader loader = new UiDataComponentsLoader(this);
        // Unlike the base fragment, a null screen is not checked here.
        loader.loadGenericSetData(tvZappScreen);
        setupAdapter(tvZappScreen);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setupAdapter(TvZappScreen tvZappScreen) {
        setupGridAdapter(tvZappScreen);
    }

    private void setupGridAdapter(TvZappScreen tvZappScreen) {
        // A focus zoom factor of 1 means no zoom on focus, and false turns off the focus dimmer.
        VerticalGridPresenter presenter = new VerticalGridPresenter(1, false);
        presenter.setShadowEnabled(false);
        // Uses the rule's column count when it is positive and 3 otherwise. For example, 0 gives 3
        // columns and 5 gives 5.
        if(tvZappScreen.uiComponents.get(0).rules.numOfColumns > 0) {
            presenter.setNumberOfColumns(tvZappScreen.uiComponents.get(0).rules.numOfColumns);
        }
        else {
            presenter.setNumberOfColumns(3);
        }
        setGridPresenter(presenter);
        // Cards are styled from the second ui component.
        gridAdapter = new ArrayObjectAdapter(new ImageCardViewPresenter(getActivity(), tvZappScreen.uiComponents.get(1)));
        this.setAdapter(gridAdapter);
    }

    @Override
    public void onComponentsUpdate(Map<TvZappScreen.ZappUiComponent, CardRow> list) {
        for(CardRow cardRow : list.values()) {
            // Each row's cards go in at index 0, ahead of cards loaded earlier.
            gridAdapter.addAll(0, cardRow.getCards());
        }
    }
}
