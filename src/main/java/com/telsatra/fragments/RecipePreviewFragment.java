/*
 * Reads the static draft each time its view is created and fills the photo pager, the text fields
 * and the ingredient and step lists. Both the preview and the upload read the photo slots through
 * getImages, so they agree on slot order. Posting builds form params, JSON-array strings for
 * ingredients and steps, and the photo files, then sends them on a newly built Volley queue. A
 * response resets the draft, the edit flag and the contest flag, then broadcasts so the details
 * activity closes. The activity's shared toolbar title is set on create, on resume and before
 * going back.
 */
package com.telsatra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.ImageAdapter;
import com.telsatra.adapter.PreviewIngredientsAdapter;
import com.telsatra.adapter.PreviewStepsAdapter;
import com.telsatra.camera.CameraActivity;
import com.telsatra.model.AddRecipeDetailsModel;
import com.telsatra.model.IngredientsModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.MultipartRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the add-recipe flow: shows the draft RecipesApp.modelRecipeDetails and posts it
 * as one multipart request, in the form EditRecipeFragment.postRecipe uses. Edit goes back to the
 * info step with RecipesApp.editEnabled set, so the steps show the draft again.
 */
public class RecipePreviewFragment extends BaseFragment implements View.OnClickListener, Response.ErrorListener, Response.Listener<String> {
    ViewPager pager;
    CirclePageIndicator indicator;
    CustomTextView tvRecipeName, tvCategory, tvDescription, tvLocation, tvTags, tvTime, tvEdit;
    RecyclerView rvIngredients, rvSteps;
    LinearLayout llBack;
    CustomButton btnPost;
    private Toolbar toolbar;
    private CustomTextView tvTitle;

    /**
     * Both are set to this fragment in onCreateView and passed to MultipartRequest in postRequest.
     */
    Response.ErrorListener multiPartErrorListener;
    Response.Listener<String> multiPartSuccessListener;

    public RecipePreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe_preview, container, false);
        multiPartErrorListener = this;
        multiPartSuccessListener = this;
        // The toolbar is the activity's; the earlier steps have already set its cancel action.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.label_preview));
        initialize(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on resume because other steps retitle the same shared toolbar, as the llBack
        // case below does.
        tvTitle.setText(getString(R.string.label_preview));
    }

    private void initialize(View view) {
        // The shared draft that the earlier steps filled; it must be non-null here.
        AddRecipeDetailsModel model = RecipesApp.modelRecipeDetails;
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        tvRecipeName = (CustomTextView) view.findViewById(R.id.tvRecipeName);
        tvCategory = (CustomTextView) view.findViewById(R.id.tvCategory);
        tvDescription = (CustomTextView) view.findViewById(R.id.tvDescription);
        tvLocation = (CustomTextView) view.findViewById(R.id.tvLocation);
        tvTags = (CustomTextView) view.findViewById(R.id.tvTags);
        tvTime = (CustomTextView) view.findViewById(R.id.tvTime);
        tvEdit = (CustomTextView) view.findViewById(R.id.tvEdit);
        rvIngredients = (RecyclerView) view.findViewById(R.id.rvIngredients);
        rvSteps = (RecyclerView) view.findViewById(R.id.rvSteps);
        llBack = (LinearLayout) view.findViewById(R.id.llBack);
        btnPost = (CustomButton) view.findViewById(R.id.btnPost);
        tvEdit.setOnClickListener(this);
        llBack.setOnClickListener(this);
        btnPost.setOnClickListener(this);

        // Only filled photo slots get a page, in slot order.
        ArrayList<String> images = new ArrayList<>();
        // Each slot must hold a string, with "" for an unused slot, because isEmpty is called on
        // it.
        for (String image : getImages(model)) {
            if (!image.isEmpty()) {
                images.add(image);
            }
        }
        pager.setAdapter(new ImageAdapter(getActivity(), images));
        // With a single photo, or none, no dot indicator is attached.
        if (images.size() > 1) {
            indicator.setViewPager(pager);
        }
        tvRecipeName.setText(model.getRecipeName());
        tvCategory.setText(model.getSelectedCategory());
        tvDescription.setText(model.getRecipeDescription());
        tvLocation.setText(model.getRecipeLocation());
        tvTags.setText(model.getTags());
        tvTime.setText(getRecipeTime(model));

        rvIngredients.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvIngredients.setNestedScrollingEnabled(false);
        rvIngredients.setAdapter(new PreviewIngredientsAdapter(getActivity(), model.getListIngredients()));
        rvSteps.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSteps.setNestedScrollingEnabled(false);
        rvSteps.setAdapter(new PreviewStepsAdapter(getActivity(), model.getListSteps()));
    }

    /**
     * Slots are always returned in order 1 to 4. For example, with slots 1 and 3 filled the
     * preview shows two pages, while the upload still names the files photo1 and photo3.
     */
    private String[] getImages(AddRecipeDetailsModel model) {
        return new String[]{model.getRecipeImage1(), model.getRecipeImage2(), model.getRecipeImage3(), model.getRecipeImage4()};
    }

    /**
     * The time as shown here and sent as "preparetime", e.g. "1 hr 15 min"; a part left at "0" is
     * left out ("1 hr", "15 min").
     */
    private String getRecipeTime(AddRecipeDetailsModel model) {
        // Tracing: hour "1" and minutes "15" give "1 hr 15 min"; hour "1" and minutes "0" give "1
        // hr " and "", trimmed to "1 hr"; hour "0" and minutes "0" give "0 min", because minutes
        // are dropped only when an hour is present.
        boolean noHour = model.getHour().equals("0");
        String hour = noHour ? "" : model.getHour() + " hr ";
        String minutes = model.getMinutes().equals("0") && !noHour ? "" : model.getMinutes() + " min";
        return (hour + minutes).trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                // The shared toolbar is retitled for the time step before going back to it.
                tvTitle.setText("Add time");
                getActivity().onBackPressed();
                break;
            case R.id.tvEdit:
                // Back to the info step, the first screen, with the draft kept for editing.
                RecipesApp.editEnabled = true;
                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's
                // back stack.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.btnPost:
                postRecipe();
                break;
        }
    }

    /**
     * Sends the draft to recipe/addrecipe: text fields in params, the photos as photo1..photo4.
     * A contest entry also carries the contest id that CameraActivity kept.
     */
    private void postRecipe() {
        String url = Constants.BASE_URL + "recipe/addrecipe";
        // A new queue built with HurlStack for this post, not the shared VolleySetup queue that
        // EditProfileFragment uses.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack());
        AddRecipeDetailsModel model = RecipesApp.modelRecipeDetails;

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        params.put("name", model.getRecipeName());
        params.put("categoryid", model.getSelectedCategoryId());
        params.put("description", model.getRecipeDescription());
        params.put("location", model.getRecipeLocation());
        params.put("preparetime", getRecipeTime(model));
        params.put("tags", model.getTags());
        params.put("gpslocation", model.getGpsLocation());
        params.put("latitude", model.getLattitude());
        params.put("longitude", model.getLongitude());
        // isForContest is compared with "y"; onResponse sets it back to "n".
        if (CameraActivity.isForContest.equals("y")) {
            params.put("contest_id", CameraActivity.contestId);
        }

        JSONArray arrIng = new JSONArray();
        JSONArray arrSteps = new JSONArray();
        try {
            for (IngredientsModel ingredient : model.getListIngredients()) {
                JSONObject obj = new JSONObject();
                obj.put("name", ingredient.getName());
                obj.put("quantity", ingredient.getQuantity());
                // Every ingredient is sent with the unit "grm", whatever was entered.
                obj.put("unit", "grm");
                arrIng.put(obj);
            }
            // Steps are numbered by their place in the list, the order the preview shows.
            for (int i = 0; i < model.getListSteps().size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("description", model.getListSteps().get(i).getStep());
                // The number is 1-based and sent as a string, so two steps become objects numbered
                // "1" and "2".
                obj.put("number", String.valueOf(i + 1));
                arrSteps.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both lists travel as JSON text inside ordinary form fields; an empty list is sent as
        // "[]".
        params.put("ingredients", arrIng.toString());
        params.put("steps", arrSteps.toString());

        Map<String, File> byteparams = new HashMap<String, File>();
        String[] images = getImages(model);
        for (int i = 0; i < images.length; i++) {
            if (!images[i].isEmpty()) {
                byteparams.put("photo" + (i + 1), new File(images[i]));
            }
        }

        // Shown before the request is queued; both listeners below hide it.
        showProgressDialog();
        MultipartRequest request = new MultipartRequest(url, multiPartErrorListener, multiPartSuccessListener, byteparams, params, headers);
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgressDialog();
        // The draft and flags are left as they were, so Post can be pressed again.
        Toast.makeText(mActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response) {
        // Any response body counts as success, as for the edit post.
        hideProgressDialog();
        showToast(getString(R.string.recipe_successfully_posted));
        // A new empty draft, with editEnabled off, makes the next add-recipe flow start blank.
        RecipesApp.createNewRecipeDetailModel();
        RecipesApp.editEnabled = false;
        CameraActivity.isForContest = "n";
        // AddRecipeDetailsActivity finishes on this broadcast.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("close_add_recipe_detail"));
    }
}
