/*
 * Shows a screen's cards in a fixed four-column leanback grid. When the view is created, the
 * screen description is read from the "zapp_screen" argument and handed to a loader that reports
 * back to this fragment. The grid presenter, the card adapter and a click listener are set up in
 * the same step. The loader's results come back through onComponentsUpdate, which puts the cards
 * into the adapter that setupAdapter created.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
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

import java.util.Map;

/**
 * Handles Generic set views.
 */
public class ZappBaseFragment extends VerticalGridFragment implements ZappUiLoaderListener {
    static final String TAG = ZappBaseFragment.class.getSimpleName();

    /**
     * The grid width is always four columns, whatever the screen's rules say.
     */
    private static final int COLUMNS = 4;
    /**
     * Passed to VerticalGridPresenter as its focus zoom factor.
     */
    private static final int ZOOM_FACTOR = 2;
    /**
     * Stays null when no screen argument was given, because setupAdapter then skips creating it.
     */
    private ArrayObjectAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires arguments to be set. A missing "zapp_screen" key gives null, and both helpers
        // below then do nothing.
        TvZappScreen tvZappScreen = (TvZappScreen) getArguments().getSerializable("zapp_screen");
        // Loading starts before the adapter exists, so any result delivered to onComponentsUpdate
        // relies on mAdapter being set by then.
        loadData(tvZappScreen);
        setupAdapter(tvZappScreen);
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void loadData(TvZappScreen tvZappScreen) {
        if (tvZappScreen != null) {
            UiDataComponentsLoader loader = new UiDataComponentsLoader(this);
            loader.loadGenericSetData(tvZappScreen);
        }
    }

    protected void setupAdapter(TvZappScreen tvZappScreen) {
        if (tvZappScreen != null) {
            VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR);
            presenter.setNumberOfColumns(COLUMNS);
            setGridPresenter(presenter);
            // Cards are styled from the first ui component, so uiComponents must hold at least one
            // entry.
            mAdapter = new ArrayObjectAdapter(new ImageCardViewPresenter(getActivity(), tvZappScreen.uiComponents.get(0)));
            this.setAdapter(mAdapter);
        }
    }

    @Override
    public void onComponentsUpdate(Map<TvZappScreen.ZappUiComponent, CardRow> list) {
        // Each row's cards are inserted at index 0, ahead of cards already present. If row A then
        // row B arrive, B's cards come first, then A's.
        for (CardRow cardRow : list.values()) {
            mAdapter.addAll(0, cardRow.getCards());
        }
    }
}
