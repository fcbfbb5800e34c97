/*
 * Shows a ViewPager with one page per onboarding title and tabs set up from it; pages are built on
 * demand, and the last one also gets the action buttons. Facebook goes to the host, which must be
 * an OnBoardingActivity; e-mail sign-up opens SignupActivity and finishes the host; log-in opens
 * LoginActivity on top of it.
 */
package com.rentavik.clinical.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.LoginActivity;
import com.rentavik.clinical.ui.activity.OnBoardingActivity;
import com.rentavik.clinical.ui.activity.SignupActivity;

/**
 * The onboarding pages, with Skip and Next (handled by the activity). The last page offers
 * Facebook sign-up, e-mail sign-up and log-in; the extra "move_to_last" opens it at once.
 */
public class OnBoardingFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        final String[] titles = getResources().getStringArray(R.array.onboarding_titles);
        // The page count comes from titles, so texts must have at least as many entries.
        final String[] texts = getResources().getStringArray(R.array.onboarding_texts);
        ViewPager pager = (ViewPager) view.findViewById(R.id.onboarding_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // Each page view serves as its own key, as instantiateItem returns the view
                // itself.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                // Not attached yet; the page is added to the pager below.
                View page = inflater.inflate(R.layout.item_onboarding_page, parent, false);
                ((TextView) page.findViewById(R.id.onboarding_title)).setText(titles[position]);
                ((TextView) page.findViewById(R.id.onboarding_text)).setText(texts[position]);
                if (position == titles.length - 1) {
                    // Inflating with the page as root attaches the actions to it and returns the
                    // page, so bindActions finds the buttons inside the page; the page's root must
                    // be a ViewGroup for this cast.
                    bindActions(inflater.inflate(R.layout.item_onboarding_actions, (ViewGroup) page));
                }
                // The adapter must add the page to the pager itself; ViewPager does not.
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                // Pages far from the current one are removed here and rebuilt when the user
                // returns to them.
                parent.removeView((View) object);
            }
        });
        ((TabLayout) view.findViewById(R.id.onboarding_tabs)).setupWithViewPager(pager);
        if (getActivity().getIntent().getBooleanExtra("move_to_last", false)) {
            // Jumps straight to the last page, where the sign-up and log-in actions are.
            pager.setCurrentItem(titles.length - 1);
        }
        return view;
    }

    private void bindActions(View page) {
        page.findViewById(R.id.onboarding_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardingActivity) getActivity()).onFacebookLoginClick();
            }
        });
        page.findViewById(R.id.onboarding_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SignupActivity.class));
                // Finishing the host means back from sign-up does not return to onboarding.
                getActivity().finish();
            }
        });
        page.findViewById(R.id.onboarding_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is not finished, so back from log-in returns to onboarding.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }
}
