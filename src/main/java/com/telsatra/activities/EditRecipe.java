/*
 * Hosts EditRecipeFragment for editing one recipe passed in through the intent. onCreate sets up
 * the toolbar, then reads the "model" and "index" extras into public fields, and only then adds
 * the fragment, so the fragment can read those fields. pushFragment and popFragment let hosted
 * fragments swap screens in R.id.container. Any back press reports RESULT_OK to the caller.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.fragments.EditRecipeFragment;
import com.telsatra.model.RecipesModel;
import com.telsatra.widgets.CustomTextView;

public class EditRecipe extends BaseActivity {
  Toolbar toolbar;
  ImageView ivLeftToolbar,ivRightToolbar;
  CustomTextView tvTitle;
  /**
   * Index of the recipe in the caller's list, read from the "index" extra; it is public so the
   * hosted fragment can reach it.
   */
  public int position;
  /**
   * Recipe being edited, deserialized from the "model" extra; it is set before the fragment is
   * created.
   */
  public RecipesModel recipesModel;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.layout_edit_recipe_activity);
    setUpToolbar();
    getIntentData();

    EditRecipeFragment fragmentView = new EditRecipeFragment();
    // The first fragment is not put on the back stack, so back from it leaves the activity.
    pushFragment(fragmentView, false);
  }

  private void setUpToolbar(){
    toolbar = (Toolbar)findViewById(R.id.toolbar);

    ivLeftToolbar = (ImageView)findViewById(R.id.ivBack);
    ivRightToolbar = (ImageView)findViewById(R.id.ivRightAction);
    ivRightToolbar.setVisibility(View.GONE);
    ivLeftToolbar.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));
    tvTitle = (CustomTextView)findViewById(R.id.tvTitle);
    tvTitle.setText("Edit recipe");
  }

  /**
   * Replaces the container content with the given fragment.
   *
   * @param fragment fragment to show
   * @param shoudAddToBackStack whether the transaction is added to the back stack
   */
  public void pushFragment(Fragment fragment, boolean shoudAddToBackStack) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.container, fragment);
    if (shoudAddToBackStack)
      fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * Pops the latest transaction added with addToBackStack; with an empty back stack it does
   * nothing.
   */
  public void popFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    fragmentManager.popBackStack();
  }

  private void getIntentData(){
    recipesModel = (RecipesModel)getIntent().getSerializableExtra("model");
    // getExtras() must be non-null here; a missing "index" reads as 0.
    position = getIntent().getExtras().getInt("index");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // RESULT_OK is set whether or not anything was saved, so the caller treats every return as a
    // possible change.
    setResult(RESULT_OK);
    super.onBackPressed();
  }
}
