/*
 * Lets the user pick a recipe's time from a custom entry or fixed buttons of 5 to 60 minutes, and
 * stores the choice in the shared recipe model on RecipesApp. onCreateView first binds the buttons
 * in initialize, in a fixed order whose list index is the stored selected position, and then takes
 * over the activity's toolbar. Each button click goes to onClick, which recolors the buttons and
 * saves the position and minutes; the custom button opens a dialog for free text. Next stacks a
 * preview fragment over this one, and the toolbar's back icon asks before dropping the whole
 * recipe.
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
 * A simple {@link BaseFragment} subclass.
 * Use the {@link AddRecipeMinutesFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * Shows list of minutes.
 */
public class AddRecipeMinutesFragment extends BaseFragment implements View.OnClickListener {
  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  /**
   * Bundle keys shared by newInstance and onCreate, so the arguments written by one are the ones
   * the other reads back.
   */
  private static final String ARG_PARAM2 = "param2";
  LinearLayout llBack;
  CustomButton btnNext;
  /**
   * Assigned anew on every Next click, so these only ever hold the last transaction.
   */
  FragmentManager fragmentManager;
  FragmentTransaction fragmentTransaction;
  /**
   * Filled in a fixed order by initialize: index 0 is the custom button and index n (1 to 12) is
   * the 5×n minute button, e.g. 30 minutes is index 6. This index is what the model stores as the
   * selected position.
   */
  ArrayList<CustomButton> listButtons;
  CustomButton timeCustom;
  CustomButton time5Min;
  CustomButton time10Min;
  CustomButton time15Min;
  CustomButton time20Min;
  CustomButton time25Min;
  CustomButton time30Min;
  CustomButton time35Min;
  CustomButton time40Min;
  CustomButton time45Min;
  CustomButton time50Min;
  CustomButton time55Min;
  CustomButton time60Min;
  private String mParam1;
  private String mParam2;
  private Toolbar toolbar;
  private CustomTextView tvTitle;
  private ImageView ivToolbarLeftAction, ivToolbarRightAction;

  /**
   * The framework re-creates fragments through this no-argument constructor, so parameters must
   * travel in the arguments bundle instead.
   */
  public AddRecipeMinutesFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment AddRecipeMinutesFragment.
   */
  public static AddRecipeMinutesFragment newInstance(String param1, String param2) {
    AddRecipeMinutesFragment fragment = new AddRecipeMinutesFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    // Arguments set here survive re-creation and are read back in onCreate.
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment is built with the plain constructor; both params then
    // stay null.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_add_recipe_minutes, container, false);
    // initialize runs before setUpToolbar; only the latter sets tvTitle, which onResume later
    // relies on.
    initialize(view);
    setUpToolbar();
    return view;
  }

  /**
   * On resume, restores the screen title.
   */
  @Override
  public void onResume() {
    super.onResume();
    // The toolbar belongs to the activity and other screens change its title, so this screen sets
    // its own title again each time it resumes.
    tvTitle.setText("Add time");
  }

  /**
   * Set Toolbar.
   */
  private void setUpToolbar() {
    // Looked up in the activity's layout, not in this fragment's view, so the changes below affect
    // the activity's shared toolbar.
    toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    tvTitle.setText("Add time");
    ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
    ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
    ivToolbarRightAction.setVisibility(View.INVISIBLE);

    // Replaces whatever click listener the back icon had, so while this screen is shown it asks
    // before cancelling.
    ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              // Opens MainActivity, clears the edit and contest flags, starts a fresh recipe
              // model, then finishes this activity, so the recipe in progress is dropped.
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                RecipesApp.editEnabled = false;
                CameraActivity.isForContest = "n";
                RecipesApp.createNewRecipeDetailModel();
                getActivity().finish();
                break;

              // Only closes the dialog; the user stays on this screen with all selections kept.
              case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }
          }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
      }
    });
  }

  /**
   * Initialize UI.
   *
   * @param view
   */
  private void initialize(View view) {
    timeCustom = (CustomButton) view.findViewById(R.id.ivCustom);
    time5Min = (CustomButton) view.findViewById(R.id.iv5Min);
    time10Min = (CustomButton) view.findViewById(R.id.iv10Min);
    time15Min = (CustomButton) view.findViewById(R.id.iv15Min);
    time20Min = (CustomButton) view.findViewById(R.id.iv20Min);
    time25Min = (CustomButton) view.findViewById(R.id.iv25Min);
    time30Min = (CustomButton) view.findViewById(R.id.iv30Min);
    time35Min = (CustomButton) view.findViewById(R.id.iv35Min);
    time40Min = (CustomButton) view.findViewById(R.id.iv40Min);
    time45Min = (CustomButton) view.findViewById(R.id.iv45Min);
    time50Min = (CustomButton) view.findViewById(R.id.iv50Min);
    time55Min = (CustomButton) view.findViewById(R.id.iv55Min);
    time60Min = (CustomButton) view.findViewById(R.id.iv60Min);

    timeCustom.setOnClickListener(this);
    time5Min.setOnClickListener(this);
    time10Min.setOnClickListener(this);
    time15Min.setOnClickListener(this);
    time20Min.setOnClickListener(this);
    time25Min.setOnClickListener(this);
    time30Min.setOnClickListener(this);
    time35Min.setOnClickListener(this);
    time40Min.setOnClickListener(this);
    time45Min.setOnClickListener(this);
    time50Min.setOnClickListener(this);
    time55Min.setOnClickListener(this);
    time60Min.setOnClickListener(this);

    listButtons = new ArrayList<>();
    listButtons.add(timeCustom);
    listButtons.add(time5Min);
    listButtons.add(time10Min);
    listButtons.add(time15Min);
    listButtons.add(time20Min);
    listButtons.add(time25Min);
    listButtons.add(time30Min);
    listButtons.add(time35Min);
    listButtons.add(time40Min);
    listButtons.add(time45Min);
    listButtons.add(time50Min);
    listButtons.add(time55Min);
    listButtons.add(time60Min);

    btnNext = (CustomButton) view.findViewById(R.id.btnNext);
    // On next button click, shows recipe preview screen.
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // add rather than replace keeps this fragment under the preview, and the back stack entry
        // lets Back return here.
        fragmentTransaction.add(R.id.container, new RecipePreviewFragment(), null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
      }
    });
    llBack = (LinearLayout) view.findViewById(R.id.llBack);
    llBack.setOnClickListener(this);

    // Highlight selected button.
    for (int i = 0; i < listButtons.size(); i++) {
      if (i == RecipesApp.modelRecipeDetails.getSelectedMinutePosition()) {
        listButtons.get(i).setTextColor(getResources().getColor(R.color.color_text_pink));
        // The custom button shows the stored minutes as its label, e.g. "42", instead of its
        // default text.
        if (i == 0)
          listButtons.get(0).setText(RecipesApp.modelRecipeDetails.getMinutes());
      } else {
        listButtons.get(i).setTextColor(getResources().getColor(R.color.color_text));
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
    // Sets the title of the screen being returned to before handing off to the activity's back
    // handling.
    if (view.getId() == R.id.llBack) {
      tvTitle.setText("Add steps");
      getActivity().onBackPressed();
    } else {
      // Walks every button: the clicked one turns pink and its index is stored, all others go back
      // to the normal color, so one button stays highlighted.
      for (int i = 0; i < listButtons.size(); i++) {
        if (listButtons.get(i).getId() == view.getId()) {
          // Saved before any minutes are known; for the custom button the position becomes 0 at
          // once, even if the dialog is later closed with no text and the old minutes stay.
          RecipesApp.modelRecipeDetails.setSelectedMinutePosition(i);
          // Set Minute according to the selection.
          int selectedButtonId = view.getId();
          listButtons.get(i).setTextColor(getResources().getColor(R.color.color_text_pink));
          switch (selectedButtonId) {
            case R.id.ivCustom:

              // The minutes for the custom choice are only written later, from the dialog's Enter
              // button, not during this click.
              final Dialog dialog = new Dialog(getActivity());
              dialog.setContentView(R.layout.layout_dialog_custom_min);
              dialog.setTitle("");
              final CustomEditText etMinute = (CustomEditText) dialog.findViewById(R.id.etEnterMinute);
              // Get Minute from dialog.
              final CustomButton dialogButton = (CustomButton) dialog.findViewById(R.id.btnEnter);
              dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  String min = etMinute.getText().toString();
                  // Empty input changes neither the label nor the model, but the dialog is still
                  // dismissed.
                  if (!min.isEmpty()) {
                    timeCustom.setText(min);
                    RecipesApp.modelRecipeDetails.setMinutes(min);
                  }
                  dialog.dismiss();
                }
              });
              dialog.show();
              break;
            case R.id.iv5Min:
              // Fixed choices store the minute count as a string, matching the text the custom
              // dialog stores.
              RecipesApp.modelRecipeDetails.setMinutes("5");
              break;
            case R.id.iv10Min:
              RecipesApp.modelRecipeDetails.setMinutes("10");
              break;
            case R.id.iv15Min:
              RecipesApp.modelRecipeDetails.setMinutes("15");
              break;
            case R.id.iv20Min:
              RecipesApp.modelRecipeDetails.setMinutes("20");
              break;
            case R.id.iv25Min:
              RecipesApp.modelRecipeDetails.setMinutes("25");
              break;
            case R.id.iv30Min:
              RecipesApp.modelRecipeDetails.setMinutes("30");
              break;
            case R.id.iv35Min:
              RecipesApp.modelRecipeDetails.setMinutes("35");
              break;
            case R.id.iv40Min:
              RecipesApp.modelRecipeDetails.setMinutes("40");
              break;
            case R.id.iv45Min:
              RecipesApp.modelRecipeDetails.setMinutes("45");
              break;
            case R.id.iv50Min:
              RecipesApp.modelRecipeDetails.setMinutes("50");
              break;
            case R.id.iv55Min:
              RecipesApp.modelRecipeDetails.setMinutes("55");
              break;
            case R.id.iv60Min:
              RecipesApp.modelRecipeDetails.setMinutes("60");
              break;
          }
        } else {
          listButtons.get(i).setTextColor(getResources().getColor(R.color.color_text));
        }
      }

    }
  }
}
