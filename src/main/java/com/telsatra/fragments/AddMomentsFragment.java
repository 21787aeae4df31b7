package com.telsatra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatra.R;
import com.telsatra.camera.CameraActivity;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;

/**
 * "Post Moments" page of AddFragment: a moment name, then CameraActivity for its one photo, which
 * goes on to AddMomentPreviewActivity.
 */
public class AddMomentsFragment extends BaseFragment implements View.OnClickListener {
    CustomEditText etName;
    CustomButton btnNext;

    public AddMomentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_post, container, false);
        etName = (CustomEditText) view.findViewById(R.id.etName);
        etName.setHint(R.string.hint_moment_name);
        btnNext = (CustomButton) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("moment_name", etName.getText().toString().trim());
        startActivity(intent);
    }
}
