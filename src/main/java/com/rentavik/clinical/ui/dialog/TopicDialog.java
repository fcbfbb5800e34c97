/*
 * Shows the speciality names from resources in a single-choice list with the stored "topic"
 * checked. A tap stores the name under "topic" in AppSettings, sends it as the profile's specialty
 * when the session is logged in, and closes the dialog. No buttons are set, so a tap on a row is
 * the only way to choose.
 */
package com.rentavik.clinical.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.network.model.SignupRequest;

import java.util.Arrays;

/**
 * Lets the user pick the topic (speciality) their content is chosen by. The pick is kept in the
 * settings and, for a signed-in user, saved to the profile.
 */
public class TopicDialog extends AlertDialog {

    public TopicDialog(final Context context) {
        super(context);
        setTitle(R.string.speciality);
        final String[] topics = context.getResources().getStringArray(R.array.specialities);
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, topics));
        // indexOf gives -1 when no topic is stored or the stored one is no longer in the array,
        // and then nothing is checked.
        int current = Arrays.asList(topics).indexOf(AppSettings.getInstance(context).getString("topic", null));
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The setting is written before the network call, so the local choice holds
                // whether or not the user is logged in.
                AppSettings.getInstance(context).put("topic", topics[position]);
                DailyRoundApplication app = (DailyRoundApplication) context.getApplicationContext();
                if (app.getSession().isLoggedIn()) {
                    // The request carries only the user id and the new specialty.
                    SignupRequest request = new SignupRequest();
                    request.userId = app.getSession().userId;
                    request.specialty = topics[position];
                    // With no callback the dialog does not wait for the update; it closes at once.
                    AccountService.updateProfile(context, request, null);
                }
                dismiss();
            }
        });
        // The list is the dialog's whole content view.
        setView(list);
    }
}
