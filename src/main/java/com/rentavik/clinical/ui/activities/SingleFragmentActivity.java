package com.rentavik.clinical.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.BaseActivity;
import com.rentavik.clinical.ui.fragments.LibraryFileFragment;

/**
 * Hosts one fragment, chosen by type, under a titled toolbar.
 */
public class SingleFragmentActivity extends BaseActivity {

    public static Intent createIntent(Context context, int type, String title, Bundle args) {
        return new Intent(context, SingleFragmentActivity.class)
                .putExtra("type", type).putExtra("title", title).putExtra("args", args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("title"));
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent().getIntExtra("type", 0));
            if (fragment == null) {
                finish();
                return;
            }
            fragment.setArguments(getIntent().getBundleExtra("args"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * @return the fragment of the type (5 library file), null for an unknown type
     */
    private Fragment createFragment(int type) {
        switch (type) {
            case 5:
                return new LibraryFileFragment();
            default:
                return null;
        }
    }
}
