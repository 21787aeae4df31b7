package com.telsatra.activities;

import com.telsatra.R;

/**
 * The privacy policy, a cms page shown as TermsOfServiceActivity shows its own.
 */
public class PrivacyPolicyActivity extends TermsOfServiceActivity {

    public PrivacyPolicyActivity() {
        pageName = "privacypolicy";
        titleId = R.string.privacy_policy;
    }
}
