/*
 * Hosts the screen where a recipe's details are entered: it puts an AddRecipeInfoFragment into the
 * container, copies the recipe name and up to four image paths from the launching Intent into the
 * shared RecipesApp.modelRecipeDetails, and stamps that model with coordinates read from a
 * GPSTracker. The activity closes itself when a local broadcast with action
 * "close_add_recipe_detail" arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy. What ends up in the model depends on static state other screens set beforehand, such
 * as RecipesApp.editEnabled and CameraActivity.isForContest.
 */
package com.telsatra.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.camera.CameraActivity;
import com.telsatra.fragments.AddRecipeInfoFragment;
import com.telsatra.utils.Constants;
import com.telsatra.utils.GPSTracker;

public class AddRecipeDetailsActivity extends BaseActivity {
    private static final String TAG = AddRecipeDetailsActivity.class.getSimpleName();
    Toolbar toolbar;

    private Location mLastLocation;
    // location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters

    // bunch of location related apis
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private boolean mRequestingLocationUpdates = false;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;


    FrameLayout container;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;


    String image1Path = "";
    String image2Path = "";
    String image3Path = "";
    String image4Path = "";
    public GPSTracker gpsTracker;




    /**
     * Finishes this activity when the local "close_add_recipe_detail" broadcast arrives, so
     * another screen can dismiss it without holding a reference to it.
     */
    private BroadcastReceiver closeActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation here; onPause sets the matching reverse pair for leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_add_recipe_details);
        setUpToolbar();
        initialize();

        // LocalBroadcastManager delivers only broadcasts sent inside this app process; the
        // registration is removed in onDestroy so the manager stops holding this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeActivity,
                new IntentFilter("close_add_recipe_detail"));

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added with no tag into R.id.container, which initialize has already
        // looked up.
        fragmentTransaction.add(R.id.container, new AddRecipeInfoFragment(), null);
        fragmentTransaction.commit();


        if (getIntent().getExtras() != null) {
            // The name is copied only when it is non-empty, edit mode is off and
            // CameraActivity.isForContest equals "n"; for example, with editEnabled true the model
            // keeps the name it already holds.
            if (getIntent().getStringExtra("recipe_name") != null && !getIntent().getStringExtra("recipe_name").isEmpty() && !RecipesApp.editEnabled && CameraActivity.isForContest.equals("n")) {
                RecipesApp.modelRecipeDetails.setRecipeName(getIntent().getStringExtra("recipe_name"));
            }
            image1Path = getIntent().getStringExtra(Constants.IMAGE_1_PATH);
            image2Path = getIntent().getStringExtra(Constants.IMAGE_2_PATH);
            image3Path = getIntent().getStringExtra(Constants.IMAGE_3_PATH);
            image4Path = getIntent().getStringExtra(Constants.IMAGE_4_PATH);

            // Each path is written only when non-empty, so an empty extra leaves any image already
            // stored in that model slot unchanged.
            if (!image1Path.isEmpty()) {
                RecipesApp.modelRecipeDetails.setRecipeImage1(image1Path);
            }
            if (!image2Path.isEmpty()) {
                RecipesApp.modelRecipeDetails.setRecipeImage2(image2Path);
            }
            if (!image3Path.isEmpty()) {
                RecipesApp.modelRecipeDetails.setRecipeImage3(image3Path);
            }
            if (!image4Path.isEmpty()) {
                RecipesApp.modelRecipeDetails.setRecipeImage4(image4Path);
            }


        }

        gpsTracker = new GPSTracker(AddRecipeDetailsActivity.this);
        Log.e("Location","lat"+gpsTracker.getLatitude()+"  "+"Long"+gpsTracker.getLongitude());

        // A latitude of exactly 0 is taken as no fix, and longitude is then skipped too; for
        // example, a tracker reporting 0.0 leaves both model coordinates as they were.
        if(gpsTracker.getLatitude() != 0){
            RecipesApp.modelRecipeDetails.setLattitude(String.valueOf(gpsTracker.getLatitude()));
            RecipesApp.modelRecipeDetails.setLongitude(String.valueOf(gpsTracker.getLongitude()));

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no close broadcast reaches an activity that is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeActivity);
        super.onDestroy();
    }

    private void initialize() {
        container = (FrameLayout) findViewById(R.id.container);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void getIntentData() {
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Connects only when a client exists, so onStart does nothing for location until
        // mGoogleApiClient has been assigned.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
