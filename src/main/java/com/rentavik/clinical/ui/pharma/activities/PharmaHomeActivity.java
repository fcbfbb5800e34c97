/*
 * Lists the molecules from the server by name and opens the detail screen for a tapped one. The
 * load callback fills two parallel lists: the ids kept in the field and the names handed to the
 * adapter. A row's position therefore indexes both, and the click listener, set before loading,
 * looks the id up by that position.
 */
package com.rentavik.clinical.ui.pharma.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.ui.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The drugs: the molecules from the server; a tap opens the molecule.
 */
public class PharmaHomeActivity extends BaseActivity {

    /**
     * Ids in the order of the list rows; entry i belongs to row i.
     */
    private final List<String> moleculeIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharma_home);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.title_drugs);
        final ListView list = (ListView) findViewById(R.id.molecule_list);
        // Set before the load, so the list reacts as soon as rows appear. A tap can only come from
        // a shown row, and the rows are built from names, which has as many entries as
        // moleculeIds.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(MoleculeDetailActivity.createIntent(PharmaHomeActivity.this, moleculeIds.get(position)));
            }
        });
        loadOrClose("molecules", new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                JSONArray molecules = answer.optJSONArray("molecules");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < molecules.length(); i++) {
                    // Id and name are read from the same array element in one pass, so the two
                    // lists stay aligned; with three molecules, tapping row 2 opens
                    // moleculeIds.get(2).
                    moleculeIds.add(molecules.optJSONObject(i).optString("id"));
                    names.add(molecules.optJSONObject(i).optString("name"));
                }
                list.setAdapter(new ArrayAdapter<>(PharmaHomeActivity.this, android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
