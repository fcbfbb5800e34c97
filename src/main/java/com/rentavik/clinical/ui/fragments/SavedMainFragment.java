/*
 * Lists the section names from resources; a tap sets the host's toolbar title to the tapped name
 * and shows the host's talk fragment or list fragment. The host must be a SavedActivity for the
 * cast.
 */
package com.rentavik.clinical.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.SavedActivity;

/**
 * The saved screen's start: saved talks or saved items, each opened under its own title.
 */
public class SavedMainFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.saved_sections)));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        SavedActivity activity = (SavedActivity) getActivity();
        activity.setToolbarTitle((String) list.getItemAtPosition(position), activity.toolbar);
        // Row 0 opens the talks and every other row the items list, so the order of the
        // saved_sections array must match.
        activity.showFragment(position == 0 ? activity.talkFragment : activity.listFragment, true);
    }
}
