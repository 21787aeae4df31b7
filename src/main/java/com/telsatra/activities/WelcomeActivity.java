/*
 * The first screen before sign-in: a single button opens SignInSignUpActivity and closes this
 * screen.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telsatra.R;
import com.telsatra.widgets.CustomButton;

/**
 * First screen for someone not signed in. Its button leads to SignInSignUpActivity.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    CustomButton btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        btnGetStarted = (CustomButton) findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetStarted:
                Intent intent = new Intent(this, SignInSignUpActivity.class);
                startActivity(intent);
                // Finishing takes the welcome screen off the back stack, so Back from the sign-in
                // screen does not return to it.
                finish();
                break;
        }
    }
}
