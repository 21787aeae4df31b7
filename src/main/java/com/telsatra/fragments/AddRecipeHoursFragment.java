/*
 * Lets the user pick how long a recipe takes, in hours, as one step of a recipe-creation flow. Six
 * preset buttons each store a fixed hour string, and a seventh opens a dialog for a custom value.
 * Every choice is written to the shared RecipesApp.modelRecipeDetails as a position and an hour
 * string, and initialize reads that pair back to restore the highlight when the view is rebuilt.
 * Next stacks RecipePreviewFragment on top of this screen. The toolbar back icon asks for
 * confirmation, then resets the shared recipe state and returns to MainActivity.
 */
package com.telsatra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * Fragment of a hour/minute screen
 */
public class AddRecipeHoursFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both strings survive the
     * fragment being recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout llBack;
    CustomButton addCustom, time1hour, time2hour, time3hour, time4hour, time5hour, time6hour;
    CustomButton btnNext;

    /**
     * Index order matters: index 0 is addCustom and indexes 1 to 6 are the presets. These indexes
     * must equal the positions stored by onClick, because initialize compares each index with the
     * stored position.
     */
    ArrayList<CustomButton> listSelectionButtons;
    private Toolbar toolbar;
    private ImageView ivToolbarLeftAction, ivToolbarRightAction;
    private CustomTextView tvTitle;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    private String mParam1;
    private String mParam2;

    public AddRecipeHoursFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddRecipeHoursFragment.
     */
    public static AddRecipeHoursFragment newInstance(String param1, String param2) {
        // Passing values through setArguments rather than a constructor lets the system rebuild
        // the fragment with the empty constructor and still have them.
        AddRecipeHoursFragment fragment = new AddRecipeHoursFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance, and mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_recipe_hours, container, false);
        // Binds the buttons and restores the saved selection before the view is returned for
        // display.
        initialize(view);
        setUpToolbar();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title belongs to the activity and other screens change it, for example the
        // llBack handler sets "Add steps", so it is set again on every resume.
        tvTitle.setText("Add time");
    }

    private void setUpToolbar() {
        // The toolbar is looked up in the activity's layout, not this fragment's view, so the
        // hosting activity must contain R.id.toolbar with tvTitle, ivBack and ivRightAction inside
        // it.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Add time");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        // INVISIBLE hides the right icon but keeps its space, so the title does not shift.
        ivToolbarRightAction.setVisibility(View.INVISIBLE);
        ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Yes discards the whole draft. It opens MainActivity, clears the edit
                            // flag, sets the contest flag to "n", replaces the shared recipe model
                            // with a new one, and finishes the host activity, so the chosen hour
                            // is lost too.
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                RecipesApp.editEnabled = false;
                                CameraActivity.isForContest = "n";
                                RecipesApp.createNewRecipeDetailModel();
                                getActivity().finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                               break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Both buttons share one listener, and the which argument tells them apart.
                builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
    }
    private void initialize(View view) {
        addCustom = (CustomButton) view.findViewById(R.id.iv25Min);
        time1hour = (CustomButton) view.findViewById(R.id.iv5Min);
        time2hour = (CustomButton) view.findViewById(R.id.iv10Min);
        time3hour = (CustomButton) view.findViewById(R.id.iv15Min);
        time4hour = (CustomButton) view.findViewById(R.id.iv20Min);
        time5hour = (CustomButton) view.findViewById(R.id.iv35Min);
        time6hour = (CustomButton) view.findViewById(R.id.iv30Min);

        // The seven time buttons and llBack all route to this fragment's onClick.
        addCustom.setOnClickListener(this);

        time1hour.setOnClickListener(this);
        time2hour.setOnClickListener(this);
        time3hour.setOnClickListener(this);
        time4hour.setOnClickListener(this);
        time5hour.setOnClickListener(this);
        time6hour.setOnClickListener(this);
        listSelectionButtons = new ArrayList<>();
        listSelectionButtons.add(addCustom);
        listSelectionButtons.add(time1hour);
        listSelectionButtons.add(time2hour);
        listSelectionButtons.add(time3hour);
        listSelectionButtons.add(time4hour);
        listSelectionButtons.add(time5hour);
        listSelectionButtons.add(time6hour);

        btnNext = (CustomButton) view.findViewById(R.id.btnNext);
        // Next uses add together with addToBackStack, so pressing back pops RecipePreviewFragment
        // and shows this fragment again underneath.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager = getActivity().getSupportFragmentManager();

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.container, new RecipePreviewFragment(), null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        llBack = (LinearLayout) view.findViewById(R.id.llBack);
        llBack.setOnClickListener(this);

        // Restores the highlight from the shared model. For example, a stored position of 3
        // colours time3hour pink and the other six normal. Position 0 also puts the saved custom
        // hour back on addCustom's label. A stored position outside 0 to 6 leaves every button
        // normal.
        for (int i = 0; i < listSelectionButtons.size(); i++) {
            if(i == RecipesApp.modelRecipeDetails.getSelectedHourPosition()){
                listSelectionButtons.get(i).setTextColor(getResources().getColor(R.color.color_text_pink));
                if(i == 0){
                    listSelectionButtons.get(0).setText(RecipesApp.modelRecipeDetails.getHour());
                }
            } else {
                listSelectionButtons.get(i).setTextColor(getResources().getColor(R.color.color_text));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Sets the title of the previous screen before delegating to the activity's back handling,
        // which pops the back stack.
        if(view.getId() == R.id.llBack) {
            tvTitle.setText("Add steps");
            getActivity().onBackPressed();
        } else {
            int id=0;
            // Recolours every button on each click, so only the tapped button is pink. Each button
            // has its own id, so at most one entry matches.
            for (int i = 0; i < listSelectionButtons.size(); i++) {
                if(listSelectionButtons.get(i).getId() == view.getId()) {
                    id = view.getId();
                    listSelectionButtons.get(i).setTextColor(getResources().getColor(R.color.color_text_pink));
                    // The custom button stores position 0 at once, but the hour changes only if
                    // non-empty text is entered. For example, after choosing preset 2 and then
                    // closing the custom dialog with an empty field, the position is 0 while the
                    // hour is still "2".
                    if (id == R.id.iv25Min) {
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(0);
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.layout_dialog_custom_hour);
                        dialog.setTitle("");
                        final CustomEditText etHour = (CustomEditText) dialog.findViewById(R.id.etEnterHour);
                        CustomButton dialogButton = (CustomButton) dialog.findViewById(R.id.btnEnter);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The typed text is stored exactly as entered, with no numeric
                                // check, so any non-empty string becomes the hour.
                                String hour = etHour.getText().toString();
                                if (!hour.isEmpty()) {
                                    addCustom.setText(hour);
                                    RecipesApp.modelRecipeDetails.setHour(hour);
                                }
                                // The dialog closes whether or not text was entered.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    else if (id == R.id.iv5Min){
                        // Each preset stores its list index as both the position and the hour
                        // string. For example, time4hour (id iv20Min) stores position 4 and hour
                        // "4".
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(1);
                        RecipesApp.modelRecipeDetails.setHour("1");
                    }
                    else if (id == R.id.iv10Min){
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(2);
                        RecipesApp.modelRecipeDetails.setHour("2");
                    }
                    else if (id == R.id.iv15Min){
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(3);
                        RecipesApp.modelRecipeDetails.setHour("3");
                    }
                    else if (id == R.id.iv20Min){
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(4);
                        RecipesApp.modelRecipeDetails.setHour("4");
                    }
                    else if (id == R.id.iv35Min){
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(5);
                        RecipesApp.modelRecipeDetails.setHour("5");
                    }
                    else if (id == R.id.iv30Min){
                        RecipesApp.modelRecipeDetails.setSelectedHourPosition(6);
                        RecipesApp.modelRecipeDetails.setHour("6");
                    }
                }
                else {
                    listSelectionButtons.get(i).setTextColor(getResources().getColor(R.color.color_text));
                }
            }
        }
    }
}
