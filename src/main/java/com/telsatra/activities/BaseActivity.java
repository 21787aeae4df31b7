/*
 * Common base for the app's screens. Its onCreate builds a styled ProgressDialog, shake and
 * scale-down animations and a MyProgressDialog. Subclasses then reach these through helpers for
 * toasts, snackbars, field error feedback, email checks and a loading indicator. Subclasses must
 * call super.onCreate before using any helper, since every field they rely on is created there.
 */
package com.telsatra.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telsatra.R;
import com.telsatra.widgets.MyProgressDialog;

public class BaseActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    Animation animationShake;
    public Animation animScaleDown;
    MyProgressDialog myProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this, R.style.RecipeProgressDialogTheme);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_drawable));
        progressDialog.setMessage("");
        // Not cancelable, so the user cannot dismiss it by tapping outside it or pressing back.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        animationShake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        animScaleDown = AnimationUtils.loadAnimation(this, R.anim.anim_scale_down);
        myProgressDialog = new MyProgressDialog(this);
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shakes the field, then focuses it and shows errorMsg only when the animation ends. The
     * shared animation gets a new listener on each call, so if two calls overlap only the latest
     * field and message are applied.
     */
    public void animateView(final EditText v, final String errorMsg) {
        animationShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.requestFocus();
                v.setError(errorMsg);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animationShake);
    }

    /**
     * Returns false for null or empty input. Otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS, so for example "" gives false without reaching the matcher.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void showSnackBar(View view, String msg) {
        Snackbar snackBar = Snackbar
                .make(view, msg, Snackbar.LENGTH_SHORT);
        // Looks up the Snackbar's own text view by the design library id snackbar_text to force
        // white text whatever the theme sets.
        TextView tv = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackBar.show();
    }

    public void showProgressDialog() {
        myProgressDialog.show();
    }


    public void showProgressDialog(String msg) {
        myProgressDialog.show();

    }

    public void hideProgressDialog() {
        try {

            // Dismisses only while the activity is not finishing and the dialog is showing. Any
            // exception is caught and printed, so a late network callback cannot crash the screen
            // here.
            if (!isFinishing() && this.myProgressDialog != null
                    && this.myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
