package com.rentavik.clinical.ui.sections.submit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;

/**
 * Submit mode's page: offers to write a talk. The compose screen is started for result 1, which
 * the home screen answers by leaving submit mode.
 */
public class SubmitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit, container, false);
        view.findViewById(R.id.submit_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), SubmitTalkActivity.class), 1);
            }
        });
        return view;
    }
}
