/*
 * Shows one recipe in full and lets the signed-in user like, favourite, repost, comment on,
 * report, share or add it to a calendar. onCreate registers nine local broadcast receivers. It
 * then either takes a serialized recipe from the launching intent or fetches it by id from
 * recipe/details. Once a recipe is at hand, initialize binds views and listeners, and
 * getSuggestedRecipes builds the ingredients and steps lists. recipesModel holds the counts and
 * the like and favourite flags: the action handlers change the UI first, update the model when the
 * server replies, and broadcast the new state to the list named by from, at position index.
 */
package com.telsatra.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.ImageAdapter;
import com.telsatra.adapter.RecipeDetailsIngredientsAdapter;
import com.telsatra.adapter.RecipeDetailsStepsAdapter;
import com.telsatra.model.RecipesModel;
import com.telsatra.model.SuggestedRecipesModel;
import com.telsatra.parser.RecipeParser;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomTextView;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements View.OnClickListener for the favourite button, the four footer actions and the two
 * count rows, and VolleyRequest.ResponseListener so that getRecipesDetails can route its reply
 * back through requestCompleted by key.
 */
public class RecipeDetailActivity extends BaseActivity implements View.OnClickListener, VolleyRequest.ResponseListener {
    public static final String EXTRA_PARAM_ID = "detail:_id";
    public static final String VIEW_NAME_HEADER_IMAGE = "detail:header:image";
    public static final String VIEW_NAME_HEADER_TITLE = "detail:header:title";
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ViewPager pager;
    /**
     * Null until a recipe arrives from the intent or the server. Every handler reads and writes
     * counts on it as numeric strings and flags as "y" or "n". The comment receivers can fire
     * before a fetched recipe lands, so they check it for null first.
     */
    RecipesModel recipesModel;
    ImageView ivMore, ivLike, ivComment, ivRepost, ivShare, image;
    CustomTextView tvRecipeTitle, tvRecipePrepTime, tvRecipeDescription, tvUsername, tvLocation, tvAddToCalendar, tvLike, tvComment, tvRepost, tvPostedTime, tvLikeCount, tvCommentCount, tvCategory, tvRepostCount;
    FloatingActionButton fabAddToFavorite;
    LinearLayout llLike, llComment, llRepost, llShare, llIngredients, llSteps, llUserInfo;
    LinearLayout llLikeCount, llCommentCount, llCategory;
    CircleImageView ivUserImage;
    ImageView ivDummyImage;
    CirclePageIndicator indicator;
    PopupWindow popupWindow;
    ImageAdapter adapter;
    private CustomTextView tvSteps, tvIngredients;
    private CheckBox chkStepsIngredients;
    /**
     * Rebuilt by initialize from the recipe's non-empty image URLs, in slot order, and handed to
     * the pager adapter.
     */
    ArrayList<String> images;
    /**
     * Name of the launching screen, taken from FROM_SCREEN. It picks how the recipe is loaded,
     * which broadcast actions later changes use and where back navigation goes. It starts as an
     * empty string so the comparisons still run when the intent carried no extras.
     */
    String from = "";
    /**
     * Position of the recipe in the launching list, sent in every outgoing broadcast so that list
     * can update the matching row. It stays -1 when the recipe is fetched by id.
     */
    int index = -1;
    RecyclerView rvSteps;
    RecyclerView rvIngredients;
    /**
     * Suggestions parsed from recipe/suggestedrecipe, passed to both list adapters together with
     * the recipe's ingredients or steps.
     */
    ArrayList<SuggestedRecipesModel> listSuggestedRecipes;
    /**
     * Points at this activity itself and is handed to VolleyRequest.postRequest, so replies come
     * back to requestCompleted, requestStarted and requestEndedWithError below.
     */
    VolleyRequest.ResponseListener responseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the entering transition for this screen; onPause sets the mirrored pair used when
        // leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_recipe_detail);
        responseListener = this;

        // All nine receivers react to comment changes made on other screens by adjusting the
        // comment count shown here. onDestroy unregisters exactly these nine, so a receiver added
        // here must also be added to that array.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastCommentContest, new IntentFilter("comment_contest"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastCommentContestRemove, new IntentFilter("comment_contest_remove"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastComment, new IntentFilter("comment"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastRemoveComment, new IntentFilter("local_broadcast_remove_comment"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastCommentPost, new IntentFilter("comment_post"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastCommentTasty, new IntentFilter("comment_tasty"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastRemoveCommentPost, new IntentFilter("comment_post_remove"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastRemoveCommentTasty, new IntentFilter("comment_tasty_remove"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastNotificationComment, new IntentFilter("notification_comment"));

        // With no extras nothing is loaded and initialize never runs, so recipesModel stays null
        // and only the toolbar gets set up.
        if (getIntent().getExtras() != null) {
            // Expects FROM_SCREEN to be present whenever there are extras, because equals is
            // called on the value right away.
            from = getIntent().getStringExtra(Constants.FROM_SCREEN);
            // These four entry points carry only a recipe_id, so the recipe is fetched and
            // initialize runs from the response callback rather than here.
            if (from.equals("notification_following") || from.equals("notification_you") || from.equals("likepost") || from.equals("commentpost")) {
                String recipeId = getIntent().getStringExtra("recipe_id");
                getRecipesDetailsNew(recipeId);
            } else {
                // Every other entry point passes the whole recipe as a serializable extra plus its
                // list position; a missing index falls back to 0.
                recipesModel = (RecipesModel) getIntent().getSerializableExtra("model");
                index = getIntent().getIntExtra("index", 0);
                initialize();
            }
        }
        // Runs on every path and before any fetch returns, so the toolbar and back arrow work
        // while the recipe is still loading.
        setUpToolbar();
    }

    /**
     * Posts recipeid, the stored login user id and its encoded form to recipe/details. On code 200
     * it takes the first recipe the profile parser returns and binds it through initialize. The
     * progress dialog is hidden after the body is handled, whether the code was 200, something
     * else, or the body failed to parse. On a network error the dialog is only hidden, and the
     * screen stays without a recipe.
     */
    public void getRecipesDetailsNew(final String recipeId) {
        showProgressDialog();
        String url = Constants.BASE_URL + "recipe/details";
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject objMain = new JSONObject(response);
                    int code = objMain.optInt("code");
                    if (code == 200) {
                        RecipeParser parser = new RecipeParser(response);
                        ArrayList<RecipesModel> listRecipes = new ArrayList<RecipesModel>();
                        listRecipes.addAll(parser.parseDataForProfile());
                        // Assumes the parser yields at least one recipe; only the first entry is
                        // used, and initialize then rebinds every view from it.
                        recipesModel = listRecipes.get(0);
                        initialize();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                params.put("recipeid", recipeId);
                // The user id comes straight from the app's shared preferences, with null as the
                // default when no login id is stored.
                params.put("userid", RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null));
                params.put("encrypted_data", Constants.encode(RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null)));
                return params;

            }
        };
        VolleySetup.getRequestQueue().add(mRequest);
    }


    /**
     * Alternative loader that sends the same three parameters through VolleyRequest.postRequest.
     * Its reply reaches requestCompleted under the key api_get_recipe_details, which parses it
     * with parseData rather than the parseDataForProfile call used by getRecipesDetailsNew.
     */
    public void getRecipesDetails(String recipeId) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        String url = Constants.BASE_URL + "recipe/details";
        params.put("recipeid", recipeId);
        params.put("userid", RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null));
        params.put("encrypted_data", Constants.encode(RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null)));
        VolleyRequest.postRequest(getApplicationContext(), url, params, headers, responseListener, "api_get_recipe_details");
    }


    /**
     * Looks up every view, wires listeners and copies the recipe into them. It needs a non-null
     * recipesModel and finishes by requesting suggestions, which is what fills the steps and
     * ingredients lists. It runs once per loaded recipe: from onCreate for intent-supplied
     * recipes, or from a details response.
     */
    private void initialize() {
        // init textview
        tvUsername = (CustomTextView) findViewById(R.id.tvUsername);
        tvLocation = (CustomTextView) findViewById(R.id.tvUserLocation);
        tvPostedTime = (CustomTextView) findViewById(R.id.tvPostedTime);
        tvRecipePrepTime = (CustomTextView) findViewById(R.id.tvRecipeTime);
        tvRecipeDescription = (CustomTextView) findViewById(R.id.tvItemDescription);
        tvRecipeTitle = (CustomTextView) findViewById(R.id.tvItemName);
        ivUserImage = (CircleImageView) findViewById(R.id.ivUserImage);
        ivDummyImage = (ImageView) findViewById(R.id.ivDummyImage);
        tvLikeCount = (CustomTextView) findViewById(R.id.tvLikeCount);
        tvCommentCount = (CustomTextView) findViewById(R.id.tvCommentCount);
        tvCategory = (CustomTextView) findViewById(R.id.tvCategory);
        tvRepostCount = (CustomTextView) findViewById(R.id.tvRepostCount);

        // fab
        fabAddToFavorite = (FloatingActionButton) findViewById(R.id.fab);

        // footer
        llLike = (LinearLayout) findViewById(R.id.llLike);
        // The footer rows and the favourite button all route to this activity's onClick, which
        // switches on the view id.
        llComment = (LinearLayout) findViewById(R.id.llComment);
        llRepost = (LinearLayout) findViewById(R.id.llRepost);
        llShare = (LinearLayout) findViewById(R.id.llShare);

        // add listeners
        fabAddToFavorite.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llComment.setOnClickListener(this);
        llRepost.setOnClickListener(this);
        llShare.setOnClickListener(this);

        tvLike = (CustomTextView) findViewById(R.id.tvLike);
        tvComment = (CustomTextView) findViewById(R.id.tvComment);
        tvRepost = (CustomTextView) findViewById(R.id.tvRepost);

        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivRepost = (ImageView) findViewById(R.id.ivRepost);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivMore = (ImageView) findViewById(R.id.ivMore);

        // Tapping the like count opens the list of likers, and tapping the comment count opens the
        // comment screen; both are handled in onClick.
        llLikeCount = (LinearLayout) findViewById(R.id.llLikeCount);
        llCommentCount = (LinearLayout) findViewById(R.id.llCommentCount);

        llLikeCount.setOnClickListener(this);
        llCommentCount.setOnClickListener(this);

        // category
        llCategory = (LinearLayout) findViewById(R.id.llCategoryName);

        // steps and ingredients
        llIngredients = (LinearLayout) findViewById(R.id.llIngredients);
        llSteps = (LinearLayout) findViewById(R.id.llSteps);
        chkStepsIngredients = (CheckBox) findViewById(R.id.switchStepsIngredients);
        // Removes the ripple from the steps/ingredients toggle before its change listener is
        // attached.
        removeRippleEffectFromCheckBox(chkStepsIngredients);
        tvIngredients = (CustomTextView) findViewById(R.id.tvIngredients);
        tvSteps = (CustomTextView) findViewById(R.id.tvSteps);
        llSteps = (LinearLayout) findViewById(R.id.llSteps);
        llIngredients = (LinearLayout) findViewById(R.id.llIngredients);
        llUserInfo = (LinearLayout) findViewById(R.id.llUserInfo);

        // Each tap inflates a fresh popup holding a report option and an add-to-calendar option,
        // shown as a drop-down below the more icon; the popupWindow field always refers to the
        // latest one.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View popupView = getLayoutInflater().inflate(R.layout.layout_popup_more_recipe_details, null);
                final CustomTextView tvSpam = (CustomTextView) popupView.findViewById(R.id.tvSpam);
                final CustomTextView tvAddToClndr = (CustomTextView) popupView.findViewById(R.id.tvAddToCalendar);

                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Creates a new empty drawable
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // The empty background drawable set just above lets outside taps dismiss the
                // window, which older Android versions ignore for a PopupWindow with no
                // background.
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(ivMore);

                tvSpam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reporting closes the popup, then posts the current user id, the recipe
                        // id and the encoded user id to recipe/reportrecipe, and shows the
                        // server's message field in a toast.
                        popupWindow.dismiss();
                        if (Utils.isConnectedToInternet(RecipeDetailActivity.this)) {
                            progressDialog.setMessage("Pelase wait");
                            progressDialog.show();

                            String url = Constants.BASE_URL + "recipe/reportrecipe";
                            RequestQueue queue = VolleySetup.getRequestQueue();
                            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("Response", response);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        String message = obj.optString("message");
                                        Toast.makeText(RecipeDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                                        if (progressDialog.isShowing()) {
                                            progressDialog.hide();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.hide();
                                    }
                                    String strMessage = "";
                                    try {
                                        // Volley fills networkResponse only when the server
                                        // actually answered. For timeouts or lost connections the
                                        // toast therefore shows an empty string. Otherwise the
                                        // body is decoded as UTF-8 and its message field is shown,
                                        // and a JSON or encoding failure also falls back to the
                                        // empty text.
                                        if (error.networkResponse != null) {
                                            String responseBody = new String(error.networkResponse.data, "utf-8");
                                            JSONObject jsonObject = new JSONObject(responseBody);
                                            strMessage = jsonObject.optString("message");
                                            int code = jsonObject.optInt("code");
                                        }
                                    } catch (JSONException e) {
                                    } catch (UnsupportedEncodingException errorr) {
                                    }
                                    Toast.makeText(RecipeDetailActivity.this, strMessage, Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                    params.put("recipeid", recipesModel.getId());
                                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                                    return params;
                                }

                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> headers = new HashMap<String, String>();
                                    return headers;
                                }

                                @Override
                                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                    return super.parseNetworkResponse(response);
                                }
                            };
                            // A 60-second timeout, zero retries and a backoff multiplier of 1, so
                            // the report is sent at most once.
                            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
                            queue.add(sr);
                        } else {
                            Toast.makeText(RecipeDetailActivity.this, getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                tvAddToClndr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The calendar option leaves the popup open and hands the recipe to a
                        // calendar editor through addToCalendar.
                        addToCalendar();
                    }
                });
            }
        });

        // Checked means steps: the steps label turns white and its list shows, while the
        // ingredients label turns black and its list is hidden. Unchecked swaps all four settings.
        chkStepsIngredients.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSteps) {
                if (isSteps) {
                    tvSteps.setTextColor(getResources().getColor(R.color.white));
                    tvIngredients.setTextColor(getResources().getColor(R.color.black));
                    llSteps.setVisibility(View.VISIBLE);
                    llIngredients.setVisibility(View.GONE);
                } else {
                    tvIngredients.setTextColor(getResources().getColor(R.color.white));
                    tvSteps.setTextColor(getResources().getColor(R.color.black));
                    llIngredients.setVisibility(View.VISIBLE);
                    llSteps.setVisibility(View.GONE);
                }
            }
        });

        // Keeps the four image slots in order and skips the empty ones. For example, with only
        // slots 1 and 3 filled, the pager gets two pages in that order. Each getter has to return
        // a non-null string, because isEmpty is called on it.
        images = new ArrayList<String>();
        if (!recipesModel.getRecipeImage1().isEmpty()) {
            images.add(recipesModel.getRecipeImage1());
        }
        if (!recipesModel.getRecipeImage2().isEmpty()) {
            images.add(recipesModel.getRecipeImage2());
        }
        if (!recipesModel.getRecipeImage3().isEmpty()) {
            images.add(recipesModel.getRecipeImage3());
        }
        if (!recipesModel.getRecipeImage4().isEmpty()) {
            images.add(recipesModel.getRecipeImage4());
        }

        pager = (ViewPager) findViewById(R.id.pager);

        // With no images a placeholder stands in for the pager. The page indicator is attached
        // only for two or more images, so a single image shows no dots.
        if (images.size() == 0) {
            ivDummyImage.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } else {
            ivDummyImage.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            adapter = new ImageAdapter(this, images);
            pager.setAdapter(adapter);
            if (images.size() > 1) {
                indicator.setViewPager(pager);
            }
        }

        tvUsername.setText(recipesModel.getFullname());
        // When the recipe has no location the label keeps whatever the layout gave it, instead of
        // showing a bare "in ".
        if (!recipesModel.getRecipeLocation().isEmpty()) {
            tvLocation.setText("in " + recipesModel.getRecipeLocation());
        }
        tvPostedTime.setText(recipesModel.getPostedDate());
        tvRecipePrepTime.setText(recipesModel.getTime());
        tvRecipeDescription.setText(recipesModel.getDescription());
        tvRecipeTitle.setText(recipesModel.getTitle());
        // Glide loads the author's avatar only when the recipe carries an image URL; otherwise the
        // view keeps its layout default.
        if (!recipesModel.getUserImage().isEmpty()) {
            Glide.with(RecipeDetailActivity.this).load(recipesModel.getUserImage()).into(ivUserImage);
        }

        // Both the avatar and the user info row store the author's id as the app's other-user id,
        // then open ProfileActivity with a plain intent that carries no extras.
        ivUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipesApp.getInstance().setOtherUserId(recipesModel.getUserId());
                Intent intent = new Intent(RecipeDetailActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipesApp.getInstance().setOtherUserId(recipesModel.getUserId());
                Intent intent = new Intent(RecipeDetailActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        // Called before the counts and flags below are set. Its reply is delivered later on the
        // main thread, so the remaining lines of this method always run first.
        getSuggestedRecipes();

        // setting extra values
        tvLikeCount.setText(recipesModel.getLikeCount());
        // Counts are shown exactly as stored. The like, comment and repost handlers later parse
        // these same strings as integers, so they have to hold plain digits.
        tvCommentCount.setText(recipesModel.getCommentCount());
        tvCategory.setText(recipesModel.getCategory());
        tvRepostCount.setText(recipesModel.getRepostCount());

        // isLike "y" means the user already likes the recipe, so the button offers Dislike with a
        // pink thumb-down icon. Any other value shows Like in the hint colour. likeRecipe repeats
        // the same mapping.
        if (recipesModel.getIsLike().equals("y")) {
            ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_down));
            tvLike.setText("Dislike");
            tvLike.setTextColor(getResources().getColor(R.color.color_text_pink));
        } else {
            ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_grey));
            tvLike.setText("Like");
            tvLike.setTextColor(getResources().getColor(R.color.color_text_hint));
        }
        // A favourite flag of "y" shows the filled heart and any other value shows the empty one;
        // addToFavorite swaps between these same two icons.
        if (recipesModel.getIsFavorite().equals("y")) {
            fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
        } else {
            fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
        }
    }

    /**
     * Makes the toolbar the action bar and sets its back arrow. From likepost the arrow starts
     * MainActivity; from anywhere else it calls onBackPressed, which in turn sends commentpost to
     * MainActivity and finishes this screen.
     */
    private void setUpToolbar() {

        // init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.equals("likepost")) {
                    Intent intent = new Intent(RecipeDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });
        // Setup title for collapsing toolbar layout
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Recipe details");
        // A transparent expanded title hides "Recipe details" while the header image is open, so
        // the title only shows once the toolbar collapses over the pink scrim.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.color_backgound_pink));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.color_backgound_pink));
    }

    /**
     * Runs only on Lollipop and later, where RippleDrawable exists. The ripple background is
     * replaced by its layer with id 0. If no layer has that id the lookup returns null, and the
     * checkbox is left with no background.
     */
    private void removeRippleEffectFromCheckBox(CheckBox checkBox) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = checkBox.getBackground();
            if (drawable instanceof RippleDrawable) {
                Drawable drawable1 = ((RippleDrawable) drawable).findDrawableByLayerId(0);
                checkBox.setBackground(drawable1);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the reverse of the pair used in onCreate, so the screen scales back and the next
        // one slides when this activity goes away.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the receivers registered in onCreate before the base class tears the
        // activity down.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{broadCastCommentContest, broadCastCommentContestRemove,
                broadCastComment, broadCastRemoveComment, broadCastCommentPost, broadCastCommentTasty,
                broadCastRemoveCommentPost, broadCastRemoveCommentTasty, broadCastNotificationComment}) {
            manager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Tells the launching list about a new like count. The action depends on from: recipe_post
     * sends like_post, recipe_tasty sends like_tasty and contest sends like_contest. Any other
     * value, including likepost, commentpost and the empty string, sends like. The two
     * notification screens get nothing. Each intent carries index and count.
     */
    private void sendLikeBroadcast(int count) {
        if (from.equals("notification_following") || from.equals("notification_you")) {
            // no broadcast when opened from a notification screen
        } else if (from.equals("recipe_post")) {
            Log.d("sender", "Broadcasting message");
            Intent intent = new Intent("like_post");
            intent.putExtra("index", index);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (from.equals("recipe_tasty")) {
            Log.d("sender", "Broadcasting message");
            Intent intent = new Intent("like_tasty");
            intent.putExtra("index", index);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (from.equals("contest")) {
            Intent intent = new Intent("like_contest");
            intent.putExtra("index", index);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            Log.d("sender", "Broadcasting message");
            Intent intent = new Intent("like");
            intent.putExtra("index", index);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Toggles the like optimistically. The button flips from the model's current flag before the
     * request goes out, while the model and the count change only when the server replies. When
     * offline, nothing changes and a toast is shown.
     */
    private void likeRecipe() {
        if (Utils.isConnectedToInternet(this)) {
            if (recipesModel.getIsLike().equals("n")) {
                ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_down));
                tvLike.setText("Dislike");
                tvLike.setTextColor(getResources().getColor(R.color.color_text_pink));
            } else {
                ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_grey));
                tvLike.setText("Like");
                tvLike.setTextColor(getResources().getColor(R.color.color_text_hint));
            }
            String url = Constants.BASE_URL + "recipe/likerecipe";
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.optString("message");
                        // The stored count must be an integer string. A NumberFormatException here
                        // falls outside the JSONException handler.
                        int like_count = Integer.parseInt(recipesModel.getLikeCount());
                        // A non-empty message is read as now liked and an empty one as now
                        // unliked. For example, with a count of "5", a reply carrying a message
                        // sets isLike to "y" and the count to "6"; an empty message sets "n" and
                        // "4".
                        if (!message.isEmpty()) {
                            recipesModel.setIsLike("y");
                            recipesModel.setLikeCount(String.valueOf(like_count + 1));
                            tvLikeCount.setText(recipesModel.getLikeCount());
                        } else {
                            recipesModel.setIsLike("n");
                            recipesModel.setLikeCount(String.valueOf(like_count - 1));
                            tvLikeCount.setText(recipesModel.getLikeCount());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when the body was not valid JSON, in which case it broadcasts the
                    // unchanged count.
                    sendLikeBroadcast(Integer.parseInt(recipesModel.getLikeCount()));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the button is redrawn from the model, which the failed request
                    // never touched, so this undoes the optimistic flip.
                    if (recipesModel.getIsLike().equals("y")) {
                        ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_down));
                        tvLike.setText("Dislike");
                        tvLike.setTextColor(getResources().getColor(R.color.color_text_pink));
                    } else {
                        ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_thumb_up_grey));
                        tvLike.setText("Like");
                        tvLike.setTextColor(getResources().getColor(R.color.color_text_hint));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("recipeid", recipesModel.getId());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            // Same policy as the report: one attempt with a 60-second timeout and no retries.
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);
        } else {
            showToast(getString(R.string.please_check_internet_connection));
        }
    }

    /**
     * Opens the comment screen for this recipe and passes along from and index, the same way the
     * comment-count row does in onClick.
     */
    private void comment() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra(Constants.RECIPE_ID, recipesModel.getId());
        intent.putExtra(Constants.MOMENT_ID, recipesModel.getId()); // CommentActivity reads this one for a moment
        intent.putExtra(Constants.FROM_SCREEN, from);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * Only recipe_post, recipe_tasty, recipe and moment map to a repost action; for any other from
     * value nothing is sent. These intents carry only the index, not the new count.
     */
    private void sendRepostBroadcast() {
        Log.d("sender", "Broadcasting message");
        if (from.equals("recipe_post")) {
            Intent intent = new Intent("repost_post");
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (from.equals("recipe_tasty")) {
            Intent intent = new Intent("repost_tasty");
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (from.equals("recipe")) {
            Intent intent = new Intent("repost_home");
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (from.equals("moment")) {
            Intent intent = new Intent("repost_moment");
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Repost is not a toggle: every successful reply adds one to the repost count, whatever its
     * message says. A failure only hides the dialog and shows a toast, leaving the count as it
     * was.
     */
    private void repostRecipe() {
        if (Utils.isConnectedToInternet(this)) {
            progressDialog.setMessage("Reposting recipe..");
            progressDialog.show();

            String url = Constants.BASE_URL + "recipe/repostrecipe";
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.optString("message");
                        showToast(message);
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        // Both lines compute from the same stored value, so "3" becomes "4" on
                        // screen and in the model. Swapping their order would make the text show
                        // "5".
                        tvRepostCount.setText(String.valueOf(Integer.parseInt(recipesModel.getRepostCount()) + 1));
                        recipesModel.setRepostCount(String.valueOf(Integer.parseInt(recipesModel.getRepostCount()) + 1));
                        sendRepostBroadcast();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    showToast("Unable to repost please try again later.");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("recipeid", recipesModel.getId());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);
        } else {
            showToast(getString(R.string.please_check_internet_connection));
        }
    }

    /**
     * Opens an editor for a new calendar event through the generic event item type. The recipe's
     * title, description and location are prefilled under the calendar event column names title,
     * description and eventLocation.
     */
    private void addToCalendar() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", recipesModel.getTitle());
        intent.putExtra("description", recipesModel.getDescription());
        intent.putExtra("eventLocation", recipesModel.getRecipeLocation());

        startActivity(intent);
    }

    /**
     * Only a from value of exactly "notification" is skipped. Every other value, including
     * notification_following and notification_you, broadcasts favorite with the index and the new
     * "y" or "n" flag.
     */
    private void sendFavoriteBroadcast(String isFav) {
        if (from.equals("notification")) {

        } else {
            Log.d("sender", "Broadcasting message");
            Intent intent = new Intent("favorite");
            intent.putExtra("index", index);
            intent.putExtra("is_fav", isFav);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * The target state is read from the model before anything changes: "n" means this tap adds a
     * favourite, and anything else means it removes one.
     */
    private void addToFavorite() {
        if (Utils.isConnectedToInternet(this)) {
            final boolean isFav;
            if (recipesModel.getIsFavorite().equals("n")) {
                isFav = true;
            } else {
                isFav = false;
            }

            // The heart flips for one second and, when the animation ends, shows the requested
            // state, usually before the server has answered.
            final ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flip);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (isFav) {
                        fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
                    } else {
                        fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim.setTarget(fabAddToFavorite);
            anim.setDuration(1000);
            anim.start();

            String url = Constants.BASE_URL + "recipe/favouriterecipe";
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String message = obj.optString("message");

                        // As with likes, a non-empty message is read as favourited and an empty
                        // one as not favourited; the flag is never compared with its previous
                        // value.
                        if (!message.isEmpty()) {
                            recipesModel.setIsFavorite("y");
                        } else {
                            recipesModel.setIsFavorite("n");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also runs when the body failed to parse, and then broadcasts the previous
                    // flag.
                    sendFavoriteBroadcast(recipesModel.getIsFavorite());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the icon is redrawn from the unchanged model flag.
                    if (recipesModel.getIsFavorite().equals("y")) {
                        fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
                    } else {
                        fabAddToFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("recipeid", recipesModel.getId());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);
        } else {
            showToast(getString(R.string.please_check_internet_connection));
        }
    }

    /**
     * Dispatches by view id for the listeners set in initialize; ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLikeCount:
                // Compared as text, so only the exact string "0" counts as having no likes; in
                // that case a toast replaces the likers screen.
                if (recipesModel.getLikeCount().equals("0")) {
                    Toast.makeText(this, getString(R.string.no_one_liked_this_recipe_yet), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, LikersListActivity.class);
                    intent.putExtra(Constants.RECIPE_ID, recipesModel.getId());
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    startActivity(intent);
                }
                break;
            case R.id.llCommentCount:
                Intent llCommentCountintent = new Intent(this, CommentActivity.class);
                llCommentCountintent.putExtra(Constants.RECIPE_ID, recipesModel.getId());
                llCommentCountintent.putExtra(Constants.FROM_SCREEN, from);
                llCommentCountintent.putExtra("index", index);
                startActivity(llCommentCountintent);
                break;
            case R.id.fab:
                addToFavorite();
                break;
            case R.id.llLike:
                likeRecipe();
                break;
            case R.id.llComment:
                comment();
                break;
            case R.id.llRepost:
                repostRecipe();
                break;
            case R.id.llShare:
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.recipe_app_icon_for_sharing);
                // The shared picture is a fixed app icon. It is re-encoded as a full-quality JPEG
                // into share.jpg in the public Pictures folder, replacing any earlier copy.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/share.jpg";
                File file = new File(path);
                try {
                    OutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whether or not the write succeeded, the share goes ahead with this path as a
                // file Uri next to the title, description and app link text.
                path = file.getPath();
                final Uri bmpUri = Uri.parse("file://" + path);
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_TEXT, recipesModel.getTitle() + "\n\n" + recipesModel.getDescription() + "\n\n" + getString(R.string.app_link));
                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // Every app that accepts this send intent is listed by its label. The tapped
                // item's position indexes the same activities list, so the labels must be added in
                // that list's order.
                final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(share, 0);
                List<String> appNames = new ArrayList<>();
                for (ResolveInfo info : activities) {
                    appNames.add(info.loadLabel(getPackageManager()).toString());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Complete Action using...");
                builder.setItems(appNames.toArray(new CharSequence[appNames.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        ResolveInfo info = activities.get(item);
                        // For the com.facebook.katana package, the Facebook share dialog posts
                        // only the app link, without the text or the image. Nothing is shown when
                        // that dialog cannot handle link content.
                        if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                            // Show facebook options.
                            ShareDialog shareDialog = new ShareDialog(RecipeDetailActivity.this);
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(getString(R.string.app_link)))
                                        .build();
                                shareDialog.show(shareLinkContent);
                            }

                        } else {
                            // Pinning the package sends the prepared intent straight to the app
                            // picked in the dialog instead of opening the system chooser.
                            share.setPackage(info.activityInfo.packageName);
                            startActivity(share);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();


                break;
        }
    }

    /**
     * Asks for up to 50 suggestions starting at offset 0 and builds both recipe lists when it
     * answers. On code 200 the adapters get the recipe's ingredients or steps plus the
     * suggestions. On a network error they get the same recipe data with null suggestions. Any
     * other code leaves both lists unbound.
     */
    public void getSuggestedRecipes() {
        String url = Constants.BASE_URL + "recipe/suggestedrecipe";
        showProgressDialog();
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                try {
                    JSONObject objMain = new JSONObject(response);
                    int code = objMain.optInt("code");
                    if (code == 200) {
                        listSuggestedRecipes = new ArrayList<SuggestedRecipesModel>();
                        // Expects a recipe array whenever the code is 200. Each entry's link field
                        // becomes the model's url, and missing fields become empty strings through
                        // optString.
                        JSONArray arrRecipes = objMain.optJSONArray("recipe");
                        for (int i = 0; i < arrRecipes.length(); i++) {
                            JSONObject objTemp = arrRecipes.getJSONObject(i);
                            SuggestedRecipesModel tempModel = new SuggestedRecipesModel();
                            tempModel.setId(objTemp.optString("id"));
                            tempModel.setImage(objTemp.optString("image"));
                            tempModel.setTitle(objTemp.optString("title"));
                            tempModel.setUrl(objTemp.optString("link"));
                            tempModel.setDescription(objTemp.optString("description"));
                            listSuggestedRecipes.add(tempModel);
                        }


                        rvIngredients = (RecyclerView) findViewById(R.id.rvIngredients);
                        rvIngredients.setLayoutManager(new LinearLayoutManager(RecipeDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                        RecipeDetailsIngredientsAdapter recipeDetailsIngredientsAdapter = new RecipeDetailsIngredientsAdapter(RecipeDetailActivity.this, recipesModel.getIngredients(), listSuggestedRecipes);
                        rvIngredients.setAdapter(recipeDetailsIngredientsAdapter);


                        rvSteps = (RecyclerView) findViewById(R.id.rvSteps);
                        rvSteps.setLayoutManager(new LinearLayoutManager(RecipeDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                        RecipeDetailsStepsAdapter previewStepsAdapter = new RecipeDetailsStepsAdapter(RecipeDetailActivity.this, recipesModel.getSteps(), listSuggestedRecipes);
                        rvSteps.setAdapter(previewStepsAdapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Without suggestions both lists are still built, so the recipe's own ingredients
                // and steps show even when this request fails.
                rvIngredients = (RecyclerView) findViewById(R.id.rvIngredients);
                rvIngredients.setLayoutManager(new LinearLayoutManager(RecipeDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                RecipeDetailsIngredientsAdapter recipeDetailsIngredientsAdapter = new RecipeDetailsIngredientsAdapter(RecipeDetailActivity.this, recipesModel.getIngredients(), null);
                rvIngredients.setAdapter(recipeDetailsIngredientsAdapter);

                rvSteps = (RecyclerView) findViewById(R.id.rvSteps);
                rvSteps.setLayoutManager(new LinearLayoutManager(RecipeDetailActivity.this, LinearLayoutManager.VERTICAL, false));
                RecipeDetailsStepsAdapter previewStepsAdapter = new RecipeDetailsStepsAdapter(RecipeDetailActivity.this, recipesModel.getSteps(), null);
                rvSteps.setAdapter(previewStepsAdapter);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // start and limit are sent as strings, like every other form parameter in this
                // class.
                params.put("start", "0");
                params.put("limit", "50");
                params.put("userid", RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null));
                params.put("encrypted_data", Constants.encode(RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null)));
                return params;
            }
        };
        VolleySetup.getRequestQueue().add(mRequest);
    }

    /**
     * ResponseListener callback that shows the same progress dialog the direct requests use.
     */
    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    /**
     * Routes replies delivered through VolleyRequest by their key. api_get_suggested_recipe
     * repeats the success path of getSuggestedRecipes. api_get_recipe_details mirrors
     * getRecipesDetailsNew but parses with parseData. Any other key is ignored apart from hiding
     * the dialog.
     */
    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();

        if (key.equals("api_get_suggested_recipe")) {
            try {
                JSONObject objMain = new JSONObject(response);
                int code = objMain.optInt("code");
                if (code == 200) {
                    listSuggestedRecipes = new ArrayList<SuggestedRecipesModel>();
                    JSONArray arrRecipes = objMain.optJSONArray("recipe");
                    for (int i = 0; i < arrRecipes.length(); i++) {
                        JSONObject objTemp = arrRecipes.getJSONObject(i);
                        SuggestedRecipesModel tempModel = new SuggestedRecipesModel();
                        tempModel.setId(objTemp.optString("id"));
                        tempModel.setImage(objTemp.optString("image"));
                        tempModel.setTitle(objTemp.optString("title"));
                        tempModel.setUrl(objTemp.optString("link"));
                        tempModel.setDescription(objTemp.optString("description"));
                        listSuggestedRecipes.add(tempModel);
                    }

                    rvIngredients = (RecyclerView) findViewById(R.id.rvIngredients);
                    rvIngredients.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    RecipeDetailsIngredientsAdapter recipeDetailsIngredientsAdapter = new RecipeDetailsIngredientsAdapter(this, recipesModel.getIngredients(), listSuggestedRecipes);
                    rvIngredients.setAdapter(recipeDetailsIngredientsAdapter);


                    rvSteps = (RecyclerView) findViewById(R.id.rvSteps);
                    rvSteps.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    RecipeDetailsStepsAdapter previewStepsAdapter = new RecipeDetailsStepsAdapter(this, recipesModel.getSteps(), listSuggestedRecipes);
                    rvSteps.setAdapter(previewStepsAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equals("api_get_recipe_details")) {
            try {
                JSONObject objMain = new JSONObject(response);
                int code = objMain.optInt("code");
                if (code == 200) {
                    RecipeParser parser = new RecipeParser(response);
                    ArrayList<RecipesModel> listRecipes = new ArrayList<RecipesModel>();
                    listRecipes.addAll(parser.parseData());
                    // As in the direct loader, the first parsed recipe is used and initialize
                    // rebinds every view and listener from it.
                    recipesModel = listRecipes.get(0);
                    initialize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
    }

    /**
     * From likepost or commentpost the previous screen is replaced: MainActivity is started and
     * this screen finishes. Every other entry point gets normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!from.equals("likepost") && !from.equals("commentpost"))
            super.onBackPressed();
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * The action extra decides the direction: "plus" adds one to the comment count and "minus"
     * removes one, and the model and the label are updated together.
     */
    private BroadcastReceiver broadCastNotificationComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until a recipe is bound, because this broadcast can arrive while the details
            // fetch is still pending and the count views are not yet looked up.
            if (recipesModel == null) return;
            String action = intent.getStringExtra("action");
            String count = null;
            // Example: a stored count of "7" becomes "8" for plus and "6" for minus.
            if (action.equals("plus")) {
                count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) + 1);
            } else if (action.equals("minus")) {
                count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) - 1);

            }
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };

    /**
     * Adds one comment on comment_post. Instead of returning early it wraps the update in a null
     * check, with the same effect as its sibling receivers.
     */
    private BroadcastReceiver broadCastCommentPost = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // increase count
            int mIndex = intent.getIntExtra("index", 0);
            String count;
            if (recipesModel != null) {
                count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) + 1);
                recipesModel.setCommentCount(count);
                tvCommentCount.setText(recipesModel.getCommentCount());
            }
        }
    };
    /**
     * Adds one comment on comment_tasty, parsing the stored count as an integer and writing it
     * back as a string.
     */
    private BroadcastReceiver broadCastCommentTasty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // increase count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) + 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };
    /**
     * Removes one comment on comment_contest_remove; for example "3" becomes "2" in both the model
     * and the label.
     */
    private BroadcastReceiver broadCastCommentContestRemove = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decrease count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) - 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };

    /**
     * Removes one comment on comment_post_remove, keeping the model and the label in step.
     */
    private BroadcastReceiver broadCastRemoveCommentPost = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decrease count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) - 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };
    /**
     * Removes one comment on comment_tasty_remove, the same way the other removal receivers do.
     */
    private BroadcastReceiver broadCastRemoveCommentTasty = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decrease count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) - 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };


    /**
     * Adds one comment on the plain comment action.
     */
    private BroadcastReceiver broadCastComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // increase count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) + 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };

    /**
     * Adds one comment on comment_contest, the counterpart of the contest removal receiver above.
     */
    private BroadcastReceiver broadCastCommentContest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // increase count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) + 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };

    /**
     * Removes one comment on local_broadcast_remove_comment; no lower bound is applied, so the
     * count follows the arithmetic directly.
     */
    private BroadcastReceiver broadCastRemoveComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // decrease count, once the recipe has loaded
            if (recipesModel == null) return;
            int mIndex = intent.getIntExtra("index", 0);
            String count = String.valueOf(Integer.parseInt(recipesModel.getCommentCount()) - 1);
            recipesModel.setCommentCount(count);
            tvCommentCount.setText(recipesModel.getCommentCount());
        }
    };
}
