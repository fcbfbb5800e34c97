/*
 * Shows a loaded case like its parent, then adds a flip button that toggles whether the answer
 * view is shown. The starting side comes from the "flipped" extra that createIntent sets, and the
 * flipped field holds the current side between clicks.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.rentavik.clinical.R;

import org.json.JSONObject;

/**
 * A case as a card to flip: the answer shows only after flipping.
 */
public class FlipCaseActivity extends CaseDetailsActivity {

    private boolean flipped;

    /**
     * @param flipped whether the card opens on its answer
     */
    public static Intent createIntent(Context context, String caseId, boolean flipped) {
        return new Intent(context, FlipCaseActivity.class).putExtra("case_id", caseId).putExtra("flipped", flipped);
    }

    @Override
    protected void showCase(JSONObject medicalCase) {
        super.showCase(medicalCase);
        flipped = getIntent().getBooleanExtra("flipped", false);
        final Button flip = (Button) findViewById(R.id.flip_button);
        flip.setVisibility(View.VISIBLE);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipped = !flipped;
                showSide(flip);
            }
        });
        showSide(flip);
    }

    private void showSide(Button flip) {
        // GONE, not INVISIBLE, so the hidden answer takes no space. The button label follows the
        // same flag, switching between the hide and show strings on every tap.
        findViewById(R.id.case_answer).setVisibility(flipped ? View.VISIBLE : View.GONE);
        flip.setText(flipped ? R.string.hide_answer : R.string.show_answer);
    }
}
