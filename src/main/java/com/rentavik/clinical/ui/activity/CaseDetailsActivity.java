package com.rentavik.clinical.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;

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
        AccountService.call(this, "GET", "cases/" + getIntent().getStringExtra("case_id"), null, new ApiResult(),
                new ResultCallback<ApiResult>() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (!result.isSuccess()) {
                            showToast(result.getErrorMessage(CaseDetailsActivity.this), Toast.LENGTH_SHORT);
                            finish();
                            return;
                        }
                        showCase(((JSONObject) result.getData()).optJSONObject("case"));
                    }
                });
    }

    protected void showCase(JSONObject medicalCase) {
        ((TextView) findViewById(R.id.case_title)).setText(medicalCase.optString("title"));
        ((TextView) findViewById(R.id.case_text)).setText(medicalCase.optString("text"));
        ((TextView) findViewById(R.id.case_answer)).setText(medicalCase.optString("answer"));
    }
}
