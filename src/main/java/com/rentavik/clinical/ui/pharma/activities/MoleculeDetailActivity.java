/*
 * Shows one molecule's name, drug class and dose. createIntent packs the id as the "molecule_id"
 * extra, and onCreate reads it back to build the path it loads; the answer's "molecule" object
 * then fills three text views.
 */
package com.rentavik.clinical.ui.pharma.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.ui.activity.BaseActivity;

import org.json.JSONObject;

/**
 * Shows one molecule from the server; an unknown molecule closes with a toast.
 */
public class MoleculeDetailActivity extends BaseActivity {

    public static Intent createIntent(Context context, String moleculeId) {
        // The extra key must match the one onCreate reads back.
        return new Intent(context, MoleculeDetailActivity.class).putExtra("molecule_id", moleculeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_molecule_detail);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.title_molecule);
        // The id is appended to "molecules/", so an id of "42" asks for "molecules/42".
        loadOrClose("molecules/" + getIntent().getStringExtra("molecule_id"), new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                // optString gives "" for a missing field, so an absent name, class or dose shows
                // as empty text.
                JSONObject molecule = answer.optJSONObject("molecule");
                ((TextView) findViewById(R.id.molecule_name)).setText(molecule.optString("name"));
                ((TextView) findViewById(R.id.molecule_class)).setText(molecule.optString("drugClass"));
                ((TextView) findViewById(R.id.molecule_dose)).setText(molecule.optString("dose"));
            }
        });
    }
}
