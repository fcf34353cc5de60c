package com.calletro.genericapp.androidTv.views;

import androidx.leanback.app.VerticalGridFragment;

/**
 * Base of the TV card grids: a leanback vertical grid whose presenter, adapter and click listener
 * the subclass sets.
 */
public class APGridFragment extends VerticalGridFragment {
}
