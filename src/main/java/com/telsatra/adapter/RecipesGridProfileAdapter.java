/*
 * Shows recipes as a grid of images, with a spinner row for each null entry in dataSet, and asks
 * its owner for more data as the list scrolls to its end. The constructor hooks a scroll listener
 * that calls onLoadMoreListener once the last row is visible, then holds off until setLoaded is
 * called. An image row can carry an icon that posts to recipe/favouriterecipe. When the app's user
 * id matches the other-user id on "recipe_post", the row instead gets a close icon that posts to
 * recipe/deleterecipe, plus an edit icon. A successful answer to either post removes that recipe
 * from dataSet, and tapping the image opens RecipeDetailActivity for the row.
 */
package com.telsatra.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.EditRecipe;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecipesGridProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows holding a recipe get VIEW_ITEM; null entries in dataSet get VIEW_PROG and show a
     * progress bar.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    LayoutInflater inflater;
    Context context;
    /**
     * Recipe most recently bound; overwritten on each bind, so the request handlers capture their
     * own final copy instead.
     */
    RecipesModel recipeModel;
    ProgressDialog progressDialog;
    ArrayList<RecipesModel> dataSet;
    Fragment fragment;
    /**
     * Compared with "recipe_post" to enable the delete and edit icons, and passed on as the
     * FROM_SCREEN extra.
     */
    String from;
    boolean shouldShowFavIcon;
    RecyclerView rvRecipes;
    // Position of the last visible item
    private int lastVisibleItem;
    /**
     * Item count reported by the layout manager at the last scroll event.
     */
    private int totalItemCount;
    // True if we are still waiting for the last set of data to load.
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public RecipesGridProfileAdapter(Fragment fragment, Context _context, ArrayList<RecipesModel> dataSet, String from, boolean shouldShowFavIcon, RecyclerView recyclerView) {
        this.context = _context;
        // With a null context, inflater and progressDialog stay unset.
        if (context != null) {
            inflater = LayoutInflater.from(_context);
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        this.dataSet = dataSet;
        this.fragment = fragment;
        this.from = from;
        this.shouldShowFavIcon = shouldShowFavIcon;
        this.rvRecipes = recyclerView;
        // GridLayoutManager extends LinearLayoutManager, so grids get paging too; other layout
        // managers get no scroll listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and position 19 visible, 20 <= 20 fires a load; with
                    // position 15 visible, 20 <= 16 is false and nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached, so later scrolls do nothing until
                        // setLoaded clears it.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.row_grid_single_image, parent, false);
            vh = new RecipesGridProfileAdapter.ViewHolder(v);
        } else {
            // create a new view
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new RecipesGridProfileAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ViewHolder) {

            // The position belongs to a VIEW_ITEM row, so this entry is non-null.
            recipeModel = dataSet.get(position);
            // The row's recipe, found again when an answer comes: earlier removals shift positions
            final RecipesModel recipe = recipeModel;
            // An empty first image falls back to the bundled default icon instead of a Glide load.
            if (!recipeModel.getRecipeImage1().isEmpty())
                Glide.with(context).load(recipeModel.getRecipeImage1())
                        .into(((ViewHolder) viewHolder).ivItemImage);
            else
                ((ViewHolder) viewHolder).ivItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon));

            // The favourite icon is shown and wired only when the caller asked for it; otherwise
            // it is hidden but still takes its space.
            if (shouldShowFavIcon) {
                ((ViewHolder) viewHolder).ivFavIcon.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).ivFavIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked before building the request; without it only a
                        // toast is shown.
                        if (Utils.isConnectedToInternet(context)) {
                            // prepare the Request
                            String url = Constants.BASE_URL + "recipe/favouriterecipe";
                            // Requests go on the queue from VolleySetup; Volley delivers answers
                            // on the main thread, which lets the listeners change the adapter
                            // directly.
                            RequestQueue queue = VolleySetup.getRequestQueue();
                            StringRequest sr = new StringRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // indexOf returns -1 when the recipe is already gone,
                                            // for instance after an earlier answer removed it, and
                                            // the answer is then ignored.
                                            int at = RecipesGridProfileAdapter.this.dataSet.indexOf(recipe);
                                            if (at < 0) {
                                                return;
                                            }
                                            RecipesGridProfileAdapter.this.dataSet.remove(at);
                                            // Animates only the removed row; rows after it keep
                                            // the positions captured by their click handlers until
                                            // they are rebound.
                                            RecipesGridProfileAdapter.this.notifyItemRemoved(at);
                                            // After 500 ms a full refresh rebinds every row, so
                                            // the image and edit click handlers capture their
                                            // shifted positions.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RecipesGridProfileAdapter.this.notifyDataSetChanged();
                                                }
                                            }, 500);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any Volley error, including a timeout, leaves dataSet
                                    // untouched and shows a generic toast.
                                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    // Sent as a form body: the app's user id, this row's recipe
                                    // id, and the user id passed through Constants.encode.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                    params.put("recipeid", recipe.getId());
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
                            // One attempt with a 60-second timeout and zero retries, so the POST
                            // is not sent again after a timeout.
                            sr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(sr);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                ((ViewHolder) viewHolder).ivFavIcon.setVisibility(View.INVISIBLE);
            }

            // Runs after the favourite branch, so when both apply this replaces the icon and its
            // click handler with a delete action; the check compares the app's user id, as a
            // string, to the other-user id.
            if (from.equals("recipe_post") && String.valueOf(RecipesApp.getInstance().getUserId()).equals(RecipesApp.getInstance().getOtherUserId())) {
                ((ViewHolder) viewHolder).ivFavIcon.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).ivFavIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_close_white_bg));
                ((ViewHolder) viewHolder).ivFavIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isConnectedToInternet(context)) {
                            // prepare the Request
                            String url = Constants.BASE_URL + "recipe/deleterecipe";
                            RequestQueue queue = VolleySetup.getRequestQueue();
                            StringRequest sr = new StringRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Same lookup as for favourites: a recipe no longer in
                                            // dataSet means nothing is removed.
                                            int at = RecipesGridProfileAdapter.this.dataSet.indexOf(recipe);
                                            if (at < 0) {
                                                return;
                                            }
                                            RecipesGridProfileAdapter.this.dataSet.remove(at);
                                            RecipesGridProfileAdapter.this.notifyItemRemoved(at);
                                            // The delayed full refresh re-captures positions for
                                            // rows that shifted up.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RecipesGridProfileAdapter.this.notifyDataSetChanged();
                                                }
                                            }, 500);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                    // Identifies the recipe to delete by the id captured at bind
                                    // time, not by position.
                                    params.put("recipeid", recipe.getId());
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
                            // As above, a single attempt with a 60-second timeout.
                            sr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            queue.add(sr);
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // click event listener for the item
            ((ViewHolder) viewHolder).ivItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry at the position captured at bind time, which the delayed
                    // refresh after a removal brings up to date.
                    RecipesModel m = dataSet.get(position);

                    Intent i = new Intent(context, RecipeDetailActivity.class);
                    i.putExtra(Constants.FROM_SCREEN, from);
                    i.putExtra("model", m);
                    i.putExtra("index", position);
                    context.startActivity(i);
                }
            });

            // The edit icon uses the same own-recipes check as the delete icon.
            if (from.equals("recipe_post") && String.valueOf(RecipesApp.getInstance().getUserId()).equals(RecipesApp.getInstance().getOtherUserId())) {
                ((ViewHolder) viewHolder).ivEdit.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecipesModel m = dataSet.get(position);

                        Intent i = new Intent(context, EditRecipe.class);
                        i.putExtra(Constants.FROM_SCREEN, from);
                        i.putExtra("model", m);
                        i.putExtra("index", position);
                        // Started through the fragment with request code 200, so the result comes
                        // back to that fragment's onActivityResult.
                        fragment.startActivityForResult(i, 200);
                    }
                });
            } else {
                ((ViewHolder) viewHolder).ivEdit.setVisibility(View.INVISIBLE);
            }
        } else {
            ((RecipesGridProfileAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null placeholders too, so a progress row takes a slot.
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any null entry is drawn as a progress row, whatever its position.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The listener is called from the scroll handler set up in the constructor.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the guard set when a load was triggered, so the next scroll to the end can call
     * onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * ivFavIcon serves both as the favourite toggle and, on own posted recipes, as the delete
     * button; ivEdit is shown only for own posts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView ivItemImage;
        ImageView ivFavIcon, ivEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            ivItemImage = (SquareImageView) itemView
                    .findViewById(R.id.item_image);
            ivFavIcon = (ImageView) itemView.findViewById(R.id.ivFavIcon);
            ivEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
        }
    }

    /**
     * Holds the progress bar of the loading row; onBindViewHolder makes it indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
