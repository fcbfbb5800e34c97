/*
 * Lets the user pick a profession and, where it has specialities, a speciality chosen on a screen
 * the host activity shows. The chosen row is kept in professionIndex, and the speciality in a
 * field the activity sets back through setSpeciality. Continue checks both and passes them, with
 * the trimmed registration number, to the phone number screen, then closes this one. The host must
 * be a ProfessionSelectionActivity.
 */
package com.rentavik.clinical.ui.profession;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.PhoneNumberActivity;
import com.rentavik.clinical.ui.activity.ProfessionSelectionActivity;

/**
 * The profession list; a profession with specialities opens their list. Continue goes on to the
 * phone number with the choice and the registration number.
 */
public class ProfessionFragment extends Fragment {

    private boolean signUp;
    /**
     * -1 means no profession is chosen yet; otherwise it is the row in R.array.professions.
     */
    private int professionIndex = -1;
    private String speciality;

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profession, container, false);
        final String[] professions = getResources().getStringArray(R.array.professions);
        final TextView specialityView = (TextView) view.findViewById(R.id.profession_speciality);
        final EditText mcaNumberEdit = (EditText) view.findViewById(R.id.profession_mca_number);
        // The fields outlive the view, so a rebuilt view shows a speciality handed in earlier
        // through setSpeciality.
        specialityView.setText(speciality);
        ListView list = (ListView) view.findViewById(R.id.profession_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, professions));
        // Restores the check mark for a profession chosen before the view was rebuilt.
        if (professionIndex >= 0) {
            list.setItemChecked(professionIndex, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                professionIndex = position;
                // A new profession clears any earlier speciality, because that speciality belonged
                // to the previously tapped profession.
                speciality = null;
                specialityView.setText(null);
                if (SpecialityFragment.specialities(getResources(), position) != null) {
                    ((ProfessionSelectionActivity) getActivity()).showSpecialityFragment(position);
                }
            }
        });
        view.findViewById(R.id.profession_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks going on when no profession is chosen, or when the chosen one has
                // specialities and none was picked; a profession without specialities needs none.
                if (professionIndex < 0 || (speciality == null && SpecialityFragment.specialities(getResources(), professionIndex) != null)) {
                    Toast.makeText(getActivity(), R.string.choose_profession, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(PhoneNumberActivity.createIntent(getActivity(), signUp, professions[professionIndex],
                        speciality, mcaNumberEdit.getText().toString().trim()));
                // Finishing the selection screen leaves only the phone number screen open.
                getActivity().finish();
            }
        });
        return view;
    }
}
