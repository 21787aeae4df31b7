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
 * "Post Recipe" page of AddFragment: a recipe name, then CameraActivity for the photos, which
 * carries the name on to AddRecipeDetailsActivity.
 */
public class AddRecipeFragment extends BaseFragment implements View.OnClickListener {
    CustomEditText etName;
    CustomButton btnNext;
    // The hint and the extra that carries the name; AddMomentsFragment sets its own.
    protected int hintId = R.string.hint_recipe_name;
    protected String nameKey = "recipe_name";

    public AddRecipeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_post, container, false);
        etName = (CustomEditText) view.findViewById(R.id.etName);
        etName.setHint(hintId);
        btnNext = (CustomButton) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra(nameKey, etName.getText().toString().trim());
        startActivity(intent);
    }
}
