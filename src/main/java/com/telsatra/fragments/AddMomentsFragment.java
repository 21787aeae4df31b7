package com.telsatra.fragments;

import com.telsatra.R;

/**
 * "Post Moments" page of AddFragment: a moment name, then CameraActivity for its one photo, which
 * goes on to AddMomentPreviewActivity.
 */
public class AddMomentsFragment extends AddRecipeFragment {

    public AddMomentsFragment() {
        hintId = R.string.hint_moment_name;
        nameKey = "moment_name";
    }
}
