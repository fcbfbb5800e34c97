/*
 * Collects a talk's title and text and posts them as a JSON body to "talks". The post button is
 * disabled while the request is out. Success sets RESULT_OK and finishes; a failure shows an error
 * dialog and leaves the fields filled for another try.
 */
package com.rentavik.clinical.ui.sections.submit;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rentavik.clinical.R;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.network.AccountService;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.customviews.ErrorDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a talk: a title (required) and its text, posted to the server. A posted talk ends the
 * screen with RESULT_OK.
 */
public class SubmitTalkActivity extends BaseActivity implements View.OnClickListener {

    private EditText title;
    private EditText text;
    private View post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_talk);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.sfc_submit);
        title = (EditText) findViewById(R.id.submit_title);
        text = (EditText) findViewById(R.id.submit_text);
        post = findViewById(R.id.submit_post);
        post.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title is checked; an empty text is posted as "".
        if (TextUtils.isEmpty(title.getText().toString().trim())) {
            title.setError(getString(R.string.submit_title_required));
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The keys are non-null constants and the values are strings, so put cannot fail here;
            // the checked exception is only rethrown unchecked.
            body.put("title", title.getText().toString().trim()).put("text", text.getText().toString().trim());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Blocks a second post while the first is out.
        post.setEnabled(false);
        AccountService.call(this, "POST", "talks", body, new ApiResult(), new ResultCallback<ApiResult>() {
            @Override
            public void onResult(ApiResult result) {
                post.setEnabled(true);
                if (result.success) {
                    // RESULT_OK is what tells the starting screen the talk was posted.
                    setResult(RESULT_OK);
                    finish();
                } else if (!isFinishing()) {
                    new ErrorDialog(SubmitTalkActivity.this, result.getErrorMessage(SubmitTalkActivity.this)).show();
                }
            }
        });
    }
}
