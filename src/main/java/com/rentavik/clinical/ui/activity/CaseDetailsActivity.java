/*
 * Fetches one case from the server path built from the "case_id" extra and fills the title, text
 * and answer views from the response's "case" object. The work is split so that showCase is the
 * one step subclasses override to change how a loaded case appears.
 */
package com.rentavik.clinical.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;

import org.json.JSONObject;

/**
 * Shows the case of the extra "case_id" from the server; an unknown case closes with a toast.
 */
public class CaseDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_details);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.title_case);
        loadOrClose("cases/" + getIntent().getStringExtra("case_id"), new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                showCase(answer.optJSONObject("case"));
            }
        });
    }

    /**
     * optString gives an empty string for any missing field, so an absent title, text or answer
     * leaves its view blank instead of failing.
     */
    protected void showCase(JSONObject medicalCase) {
        ((TextView) findViewById(R.id.case_title)).setText(medicalCase.optString("title"));
        ((TextView) findViewById(R.id.case_text)).setText(medicalCase.optString("text"));
        ((TextView) findViewById(R.id.case_answer)).setText(medicalCase.optString("answer"));
    }
}
