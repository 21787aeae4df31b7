/*
 * Shows one recipe contest passed in as a serialized ContestModel: its image, name, dates,
 * description and up to three prize images, plus a day/hour/minute/second countdown. If the
 * contest has started, the countdown runs to its end and the entry button is shown; otherwise it
 * runs to its start under a coming-soon label. A java.util.Timer ticks once a second, and each
 * tick is handed to the UI thread, which lowers temp_seconds, redraws through showTimer and writes
 * the remaining seconds back into the model. That same model, with its updated counts, is passed
 * on when the user taps the button to add a contest recipe.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.model.ContestModel;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RecipeContestActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView ivBack;
    CustomTextView tvTitle;
    CustomTextView tvStartDate, tvEndDate, tvDescription, tvContestName, tvComingSoon;
    ImageView ivContest, ivPrize1, ivPrize2, ivPrize3;

    CustomButton btnStartContest;

    ContestModel contestModel;
    private long start_in_seconds;
    private long end_in_seconds;
    /**
     * Only the exact value "y" counts as started; any other value, including the "" kept when no
     * extras arrive, takes the not-started path.
     */
    private String isStarted = "";

    CustomTextView tvDay, tvHour, tvMinute, tvSecond;

    /**
     * Remaining seconds of whichever countdown is active; it is read and changed only on the UI
     * thread, in initialize and in the timer's posted Runnable.
     */
    private long temp_seconds;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_recipe_contest);

        // With no extras, contestModel stays null, both counts stay 0 and isStarted stays "", so
        // the page shows coming-soon with no timer and no contest details.
        if (getIntent().getExtras() != null) {
            contestModel = (ContestModel) getIntent().getSerializableExtra(
                    "contest_model");
            start_in_seconds = contestModel.getStartin();
            end_in_seconds = contestModel.getEndin();
            isStarted = contestModel.getIsStarted();
        }
        setUpToolbar();
        initialize();

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    private void initialize() {
        tvStartDate = (CustomTextView) findViewById(R.id.tvStartDate);
        tvEndDate = (CustomTextView) findViewById(R.id.tvEndDate);
        tvContestName = (CustomTextView) findViewById(R.id.tvContestName);
        tvDescription = (CustomTextView) findViewById(R.id.tvDescription);

        ivContest = (ImageView) findViewById(R.id.ivContest);
        ivPrize1 = (ImageView) findViewById(R.id.ivPrize1);
        ivPrize2 = (ImageView) findViewById(R.id.ivPrize2);
        ivPrize3 = (ImageView) findViewById(R.id.ivPrize3);

        btnStartContest = (CustomButton) findViewById(R.id.btnStartContest);
        tvComingSoon = (CustomTextView) findViewById(R.id.tvComingSoon);
        btnStartContest.setOnClickListener(this);

        tvDay = (CustomTextView) findViewById(R.id.tvDay);
        tvHour = (CustomTextView) findViewById(R.id.tvHour);
        tvMinute = (CustomTextView) findViewById(R.id.tvMinutes);
        tvSecond = (CustomTextView) findViewById(R.id.tvSeconds);


        // Picks the countdown target: the end count for a running contest, the start count for one
        // not yet open.
        if (isStarted.equals("y")) {
            temp_seconds = end_in_seconds;
            tvComingSoon.setVisibility(View.GONE);
            btnStartContest.setVisibility(View.VISIBLE);
        } else {
            tvComingSoon.setVisibility(View.VISIBLE);
            btnStartContest.setVisibility(View.GONE);
            temp_seconds = start_in_seconds;
        }

        // A count that is zero or negative starts no timer, so the visibility set just above is
        // final; for a contest not yet started this keeps the button hidden.
        if (temp_seconds <= 0) {
            if (isStarted.equals("y")) {
            } else {
            }
        } else {
            // Draws the full value before any tick so the fields are never empty.
            showTimer(temp_seconds);

            // Counts down once per second on the UI thread until zero
            timer = new Timer();
            // Delay 0 and period 1000 ms: the first tick runs at once, so a count of 10 is shown
            // as 10 and then 9 almost immediately.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so view updates and the shared
                    // counter are moved onto the UI thread.
                    RecipeContestActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // When the count reaches zero, the timer stops and the button appears;
                            // for a not-started contest the coming-soon label is also hidden so
                            // the user can enter.
                            if (temp_seconds == 0) {
                                timer.cancel();
                                if (isStarted.equals("y")) {
                                    btnStartContest.setVisibility(View.VISIBLE);
                                } else {
                                    btnStartContest.setVisibility(View.VISIBLE);
                                    tvComingSoon.setVisibility(View.GONE);
                                }
                            } else {
                                // Example: with temp_seconds 3, this shows 2, stores 2 and copies
                                // 2 into the model's end or start count, so the model handed on
                                // keeps the current remaining time.
                                showTimer(temp_seconds - 1);
                                temp_seconds = temp_seconds - 1;
                                if (isStarted.equals("y"))
                                    contestModel.setEndin(temp_seconds);
                                else
                                    contestModel.setStartin(temp_seconds);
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
                // A missing or empty contest image falls back to the bundled default icon, while
                // prize slots with no URL keep whatever the layout shows.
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

        }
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

    /**
     * Splits a second count into units by subtracting the larger unit. Example: 90061 gives 1 day,
     * 25 - 24 = 1 hour, 1501 - 1500 = 1 minute and 90061 - 90060 = 1 second.
     */
    public void showTimer(long value) {

        int day = (int) TimeUnit.SECONDS.toDays(value);
        long hours = TimeUnit.SECONDS.toHours(value) - (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(value) - (TimeUnit.SECONDS.toHours(value) * 60);
        long second = TimeUnit.SECONDS.toSeconds(value) - (TimeUnit.SECONDS.toMinutes(value) * 60);

        // The unit letter is wrapped in small HTML tags so it renders smaller than the number.
        tvDay.setText(Html.fromHtml(day + "<small>d</small>"));
        tvHour.setText(Html.fromHtml(hours + "<small>h</small>"));
        tvMinute.setText(Html.fromHtml(minute + "<small>m</small>"));
        tvSecond.setText(Html.fromHtml(second + "<small>s</small>"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.btnStartContest:
                Intent_addRecipeActivity();
                break;
        }
    }

    /**
     * Passes the same contestModel under "contest_model", including the remaining counts the timer
     * has written into it.
     */
    private void Intent_addRecipeActivity() {

        Intent intent = new Intent(this, AddContestRecipeActivity.class);
        intent.putExtra("contest_model", contestModel);
        startActivity(intent);


    }


}
