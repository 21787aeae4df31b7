package com.telsatra.activities;

import com.telsatra.R;

/**
 * How to reach the app's makers, a cms page shown as TermsOfServiceActivity shows its own.
 */
public class ReachusActivity extends TermsOfServiceActivity {

    public ReachusActivity() {
        pageName = "reachus";
        titleId = R.string.reach_us;
    }
}
