/*
 * Hosts ProfessionFragment and, stacked on top of it with a back-stack entry, SpecialityFragment.
 * A chosen speciality is handed back to the profession fragment, and then the stack is popped.
 * Back pops the speciality screen when it is shown. On the profession screen a first press shows a
 * toast and opens a three-second window in which a second press starts HomeActivity and
 * BackGroundService. backPressedOnce and showNextItem are saved and restored across recreation.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.AnalyticsTracker;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.profession.ProfessionFragment;
import com.rentavik.clinical.ui.profession.SpecialityFragment;

/**
 * Class ProfessionSelectionActivity that hold fragment
 * ProfessionFragment and SpecialityFragment.
 */
public class ProfessionSelectionActivity extends BaseActivity implements SpecialityFragment.OnSpecialitySelectedListener {

    /** Where the sign-up came from ("facebook", "signup"). */
    public static final String EXTRA_SIGNUP_SOURCE = "extra_signup_source";

    /**
     * Set by the first back press on the profession screen and cleared 3000 ms later; a second
     * press while it is set goes home.
     */
    private boolean backPressedOnce;
    /**
     * Decides whether onCreateOptionsMenu adds and shows the Next item.
     */
    private boolean showNextItem;

    ProfessionFragment professionFragment;
    SpecialityFragment specialityFragment;
    FragmentManager fragmentManager;
    private Toolbar toolbar;
    /**
     * True while the speciality fragment is on screen; the show and select paths set and clear it.
     */
    boolean specialitySelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_selection);

        bindToolbar();

        fragmentManager = getSupportFragmentManager();

        // When the extra is absent, the activity behaves as a sign-up.
        showProfessionFragment(getIntent().getBooleanExtra("is_sign_up", true));
    }

    private void setActionBarTitle(String title) {
        // The title is set only when the toolbar was found in the layout.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setToolbarTitle(title, toolbar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Profession Selection");
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
    }

    private void showProfessionFragment(boolean isSignUp) {
        setActionBarTitle(getResources().getString(R.string.profession_action_bar_text));
        // The toolbar is hidden while the profession screen is shown.
        toolbar.setVisibility(View.GONE);
        // A recreated activity keeps the fragment its fragment manager restored.
        professionFragment = (ProfessionFragment) fragmentManager.findFragmentByTag("profession");
        if (professionFragment == null) {
            professionFragment = new ProfessionFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.profession_selection_fragment, professionFragment, "profession");
            ft.commit();
        }
        // Applied on every creation, whether the fragment is new or was restored.
        professionFragment.setSignUp(isSignUp);
        specialitySelected = false;
    }

    public void showSpecialityFragment(int index) {
        setActionBarTitle(getResources().getString(R.string.speciality));
        specialitySelected = true;
        specialityFragment = SpecialityFragment.newInstance(index);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The last two animations play when the back stack is popped, returning to the profession
        // screen.
        ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
        ft.replace(R.id.profession_selection_fragment, specialityFragment);
        // The back-stack entry is what lets onBackPressed, the home button and
        // onSpecialitySelected pop back to the profession fragment.
        ft.addToBackStack("prof");
        ft.commit();
    }


    @Override
    public void onSpecialitySelected(String speciality) {
        // The speciality is handed to the profession fragment before the speciality screen is
        // popped.
        professionFragment.setSpeciality(speciality);
        resetActionBar();
        getSupportFragmentManager().popBackStack();
        specialitySelected = false;
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when nothing can be popped, which means the
        // profession screen is showing.
        if (!fragmentManager.popBackStackImmediate()) {
            if (backPressedOnce) {
                goToHome();
            } else {
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
                Toast.makeText(this, R.string.press_back_again_to_skip, Toast.LENGTH_LONG).show();
            }
        } else {
            resetActionBar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is used as the id of the Next item. It is added only once and then only shown
        // or hidden on later calls.
        MenuItem nextItem = menu.findItem(Menu.FIRST);
        if (showNextItem && nextItem == null) {
            nextItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.sfc_next);
            nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (nextItem != null) {
            nextItem.setVisible(showNextItem);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Home pops the speciality screen if there is one; otherwise it goes home. After a
            // pop, execution falls through, so the method returns false, just as it does for Next.
            // Other ids return true.
            case android.R.id.home:
                if (!fragmentManager.popBackStackImmediate()) {
                    goToHome();
                    break;
                }
                resetActionBar();
                // falls through to the next case
            case Menu.FIRST:
                handled = false;
                break;
        }

        return handled;
    }

    private void resetActionBar() {
        setActionBarTitle(getResources().getString(R.string.profession_action_bar_text));
        // Home and up are turned off whenever the title goes back to the profession text.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void goToHome() {
        // Starts HomeActivity, then BackGroundService with type 2, and then finishes this
        // activity.
        startActivity(new Intent(this, HomeActivity.class));
        Intent bgServiceIntent = new Intent(this, BackGroundService.class);
        bgServiceIntent.putExtra("type", 2);
        startService(bgServiceIntent);

        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onRestoreInstanceState reads these two keys back.
        outState.putBoolean("save_state_back_press", backPressedOnce);
        outState.putBoolean("save_state_show_next", showNextItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If a key is missing, the current value is kept.
            backPressedOnce = savedInstanceState.getBoolean("save_state_back_press", backPressedOnce);
            showNextItem = savedInstanceState.getBoolean("save_state_show_next", showNextItem);
            // A restored first back press expires like the original one.
            if (backPressedOnce) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
}
