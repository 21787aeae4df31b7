/*
 * Base class for the app's fragments, giving them a progress dialog, toast and snackbar helpers,
 * an e-mail check and a shake-then-error animation for input fields. onAttach keeps the host
 * context and activity, and onCreate builds the dialogs and animations from it, so the helpers
 * work only after both have run.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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

public class BaseFragment extends Fragment {


    ProgressDialog progressDialog;
    Context mContext;
    Activity mActivity;
    public Animation animScaleDown;
    Animation animationShake;

    /**
     * Instance of MyProgressDialog.
     */
    MyProgressDialog myProgressDialog;

    /**
     * Runs after onAttach, so getActivity() is already set when the animations and dialogs are
     * created from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animationShake = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake);
        progressDialog = new ProgressDialog(getActivity(),R.style.RecipeProgressDialogTheme);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_drawable));
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        animScaleDown = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_down);
        myProgressDialog=new MyProgressDialog(getActivity());
    }

    public void showSnackBar(View view, String msg) {
        Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        // Looks up the snackbar's own text view by its support library id to make the message
        // white.
        TextView tv = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackBar.show();
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Null or empty input returns false before the platform e-mail pattern is tried.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void animateView(final EditText v, final String errorMsg) {
        // The one shake animation is shared, so each call replaces its listener; after the shake
        // ends the field gets focus and shows errorMsg.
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

    public void showProgressDialog(){
        myProgressDialog.show();
    }

    public void showProgressDialog(String msg){
        myProgressDialog.show();
    }


    public void hideProgressDialog(){
        try {
            // Dismisses only while the host activity is not finishing and the dialog is showing,
            // so a call with nothing shown does nothing; any exception is logged.
            if ( !mActivity.isFinishing() && progressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext =context;
        mActivity=(Activity) context;
    }

}
