package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calletro.atom.model.APAtomEntry;

/**
 * Base of the screens that show one atom entry. The entry comes in the arguments under
 * "gallery_entry_key" and the name of its feed under "atom_feed_name_key".
 */
public abstract class GenericAtomEntryFragment extends Fragment {

    protected APAtomEntry mAtomEntry;
    protected String mAtomFeedName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAtomEntry = (APAtomEntry) arguments.getSerializable("gallery_entry_key");
            mAtomFeedName = arguments.getString("atom_feed_name_key");
        }
    }
}
