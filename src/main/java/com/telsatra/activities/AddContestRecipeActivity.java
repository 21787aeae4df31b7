/*
 * Shows one contest, passed in as a serialized ContestModel, with its images, dates, prizes and a
 * live countdown to its end. While seconds remain, a Timer ticks once a second on the UI thread.
 * Each tick decrements a working copy of the seconds and writes it back into the model. The
 * initial value, end_in_seconds, never changes and decides whether the main button submits a
 * recipe through the camera or shows the winners. Tapping the recipe count opens the contest's
 * submitted recipes unless the count is "0", and onDestroy cancels the timer.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.camera.CameraActivity;
import com.telsatra.model.ContestModel;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AddContestRecipeActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView ivBack;
    CustomTextView tvTitle;
    CustomButton btnAddRecipe;
    LinearLayout llTimer;
    ContestModel contestModel;
    CustomTextView tvStartDate, tvEndDate, tvDescription, tvContestName, tvPrize1, tvPrize2, tvPrize3,
            tvRecipesRecieved, tvDay, tvHour, tvMinute, tvSecond;
    ImageView ivContest, ivPrize1, ivPrize2, ivPrize3;
    /**
     * Seconds left when the screen opened. The countdown never changes it, so button and link
     * behaviour reflect the contest state at launch.
     */
    private long end_in_seconds;
    LinearLayout llRecipesRecieved;
    /**
     * Working countdown value, decremented by the timer and shown on screen.
     */
    private long temp_seconds;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_add_contest_recipe);
        // Without extras the model stays null and end_in_seconds stays 0, so the screen opens in
        // the finished state.
        if (getIntent().getExtras() != null) {
            contestModel = (ContestModel) getIntent().getSerializableExtra("contest_model");
            end_in_seconds = contestModel.getEndin();
        }
        setUpToolbar();
        initialize();
    }


    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.recipe_contest));
        ivBack.setOnClickListener(this);
    }

    private void initialize() {

        llTimer = (LinearLayout) findViewById(R.id.llTimer);
        btnAddRecipe = (CustomButton) findViewById(R.id.btnAddRecipe);
        btnAddRecipe.setOnClickListener(this);
        // For a contest that has already ended, the submit button becomes a winners button.
        if (end_in_seconds <= 0) {
            btnAddRecipe.setText(getString(R.string.winners));
        }

        tvStartDate = (CustomTextView) findViewById(R.id.tvStartDate);
        tvEndDate = (CustomTextView) findViewById(R.id.tvEndDate);
        tvContestName = (CustomTextView) findViewById(R.id.tvContestName);
        tvDescription = (CustomTextView) findViewById(R.id.tvDescription);

        ivContest = (ImageView) findViewById(R.id.ivContest);
        ivPrize1 = (ImageView) findViewById(R.id.ivPrize1);
        ivPrize2 = (ImageView) findViewById(R.id.ivPrize2);
        ivPrize3 = (ImageView) findViewById(R.id.ivPrize3);

        tvPrize1 = (CustomTextView) findViewById(R.id.tvFirstPrize);
        tvPrize2 = (CustomTextView) findViewById(R.id.tvSecondPrize);
        tvPrize3 = (CustomTextView) findViewById(R.id.tvThirdPrize);
        // Html.fromHtml renders each ordinal suffix as small superscript text.
        tvPrize1.setText(Html.fromHtml("1<sup><small>st</small></sup>" + " Prize"));
        tvPrize2.setText(Html.fromHtml("2<sup><small>nd</small></sup>" + " Prize"));
        tvPrize3.setText(Html.fromHtml("3<sup><small>rd</small></sup>" + " Prize"));

        tvDay = (CustomTextView) findViewById(R.id.tvDay);
        tvHour = (CustomTextView) findViewById(R.id.tvHour);
        tvMinute = (CustomTextView) findViewById(R.id.tvMinutes);
        tvSecond = (CustomTextView) findViewById(R.id.tvSeconds);

        llRecipesRecieved = (LinearLayout) findViewById(R.id.llRecipesRecieved);
        llRecipesRecieved.setOnClickListener(this);

        tvRecipesRecieved = (CustomTextView) findViewById(R.id.tvRecipeCount);

        temp_seconds = end_in_seconds;
        if (temp_seconds <= 0) {
            llTimer.setVisibility(View.GONE);
        } else {
            // Shows the starting value at once, before the first tick.
            showTimer(temp_seconds);

            timer = new Timer();
            // With zero delay the first tick fires immediately, so the display drops by one second
            // right away; later ticks follow every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer callbacks run on a background thread, so view updates and changes to
                    // the shared counter are moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At zero the timer cancels itself and the display keeps showing zero.
                            if (temp_seconds == 0) {
                                timer.cancel();
                            } else {
                                showTimer(temp_seconds - 1);
                                temp_seconds = temp_seconds - 1;
                                // Writes the remaining time back into the model object this screen
                                // received.
                                contestModel.setEndin(temp_seconds);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }

        if (contestModel != null) {
            if (contestModel.getImage() != null && !contestModel.getImage().isEmpty()) {
                Glide.with(this).load(contestModel.getImage()).into(ivContest);
            } else {
                ivContest.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
            }
            tvStartDate.setText(contestModel.getStartdate());
            tvEndDate.setText(contestModel.getEnddate());
            tvContestName.setText(contestModel.getName());
            tvDescription.setText(contestModel.getDescription());
            if (contestModel.getFirstPrizeImage() != null && !contestModel.getFirstPrizeImage().isEmpty()) {
                Glide.with(this).load(contestModel.getFirstPrizeImage()).into(ivPrize1);
            }
            if (contestModel.getSecondPrizeImage() != null && !contestModel.getSecondPrizeImage().isEmpty()) {
                Glide.with(this).load(contestModel.getSecondPrizeImage()).into(ivPrize2);
            }
            if (contestModel.getThirdPrizeImage() != null && !contestModel.getThirdPrizeImage().isEmpty()) {
                Glide.with(this).load(contestModel.getThirdPrizeImage()).into(ivPrize3);
            }
            // The total is a string; onClick compares it against "0".
            tvRecipesRecieved.setText(contestModel.getTotalRecipes());
        }
    }

    /**
     * Splits a second count into days, hours, minutes and seconds by subtracting each larger unit
     * already counted. For example, 90061 seconds gives 1 d, 1 h, 1 m and 1 s.
     */
    public void showTimer(long seconds) {
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - TimeUnit.DAYS.toHours(day);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.DAYS.toMinutes(day) - TimeUnit.HOURS.toMinutes(hours);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.DAYS.toSeconds(day) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minute);
        tvDay.setText(Html.fromHtml(day + "<small>d</small>"));
        tvHour.setText(Html.fromHtml(hours + "<small>h</small>"));
        tvMinute.setText(Html.fromHtml(minute + "<small>m</small>"));
        tvSecond.setText(Html.fromHtml(second + "<small>s</small>"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks no longer reach this activity after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llRecipesRecieved:
                // A count of "0" only shows a message. Otherwise the recipe list opens, with
                // is_finish telling it whether the contest had ended when this screen opened.
                if (contestModel.getTotalRecipes().equals("0")) {
                    showToast(getString(R.string.no_recipes_added_to_contest));
                } else {
                    Intent intent1 = new Intent(this, RecipesListContestActivity.class);
                    intent1.putExtra("contest_id", contestModel.getId());
                    if (end_in_seconds <= 0) {
                        intent1.putExtra("is_finish", true);
                    } else {
                        intent1.putExtra("is_finish", false);
                    }
                    startActivity(intent1);
                }
                break;

            case R.id.btnAddRecipe:
                // An ended contest shows its winners; a running contest opens the camera in
                // contest mode with the contest ID.
                if (end_in_seconds <= 0) {
                    Intent intent = new Intent(this, RecipeContestWinnerActivity.class);
                    intent.putExtra("contest_id", contestModel.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.putExtra("is_contest", "y");
                    intent.putExtra("contest_id", contestModel.getId());
                    startActivity(intent);
                }
                break;

            case R.id.ivBack:
                onBackPressed();
                break;

        }

    }
}
