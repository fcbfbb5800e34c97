/*
 * Shows the specialities of the profession whose index the fragment is created with, under a
 * header row. A tapped speciality is reported to the host activity, which must implement
 * OnSpecialitySelectedListener. ProfessionFragment calls the static specialities lookup to decide
 * whether a profession has specialities at all.
 */
package com.rentavik.clinical.ui.profession;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.R;

/**
 * The specialities of one profession; a tap hands the choice to the activity.
 */
public class SpecialityFragment extends Fragment {

    public interface OnSpecialitySelectedListener {
        void onSpecialitySelected(String speciality);
    }

    public static SpecialityFragment newInstance(int index) {
        SpecialityFragment fragment = new SpecialityFragment();
        Bundle args = new Bundle();
        // The index is kept in the arguments so that a fragment rebuilt from them still knows its
        // profession.
        args.putInt("profession_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the specialities of the profession at the index of R.array.professions, or null
     * when it has none
     */
    static String[] specialities(Resources resources, int professionIndex) {
        // R.array.profession_specialities runs parallel to R.array.professions. Entry i holds the
        // id of profession i's speciality array, or no resource, which getResourceId turns into
        // the default 0.
        TypedArray lists = resources.obtainTypedArray(R.array.profession_specialities);
        int id = lists.getResourceId(professionIndex, 0);
        // Only the id is needed from the typed array, so it is recycled before the strings are
        // read.
        lists.recycle();
        return id == 0 ? null : resources.getStringArray(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        TextView header = (TextView) inflater.inflate(R.layout.item_header, list, false);
        header.setText(R.string.choose_speciality);
        // The header is not selectable, and it takes list position 0, so speciality rows start at
        // position 1.
        list.addHeaderView(header, null, false);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                specialities(getResources(), getArguments().getInt("profession_index"))));
        // parent.getItemAtPosition accounts for the header row, so the string passed on is the
        // tapped speciality itself.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnSpecialitySelectedListener) getActivity()).onSpecialitySelected((String) parent.getItemAtPosition(position));
            }
        });
        return list;
    }
}
