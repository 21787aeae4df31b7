/*
 * Binds a profile's recipe list into a RecyclerView, with the recipe, its author or reposter, and
 * counts on each row, plus a progress footer for each null entry. The from value picks which
 * broadcasts the adapter listens to. It is also forwarded to the comment, likers and detail
 * screens, which echo the row index back so the receivers can update counts in place. Like, repost
 * and report go to the server through postRecipeAction with the row's recipe id; a like changes
 * the icon at once and settles on the server's answer. The corner button deletes or unfavourites a
 * recipe and removes the row on success, and scrolling to the last row asks the OnLoadMoreListener
 * for more until setLoaded resets the flag.
 */
package com.telsatra.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.LikersListActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;
import com.telsatra.widgets.MyProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List form of the profile's Posts ("recipe_post") and Tasty ("recipe_tasty") tabs, over the same
 * dataSet as RecipesGridProfileAdapter. A null entry in dataSet is the loading footer. The corner
 * button deletes an own post, or removes a recipe from the tasty list when shouldShowFavIcon is set,
 * as the grid's corner icon does.
 */
public class RecipesListProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a real recipe; getItemViewType returns it for non-null entries.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type of the loading footer, used for null entries in dataSet.
     */
    private final int VIEW_PROG = 0;
    LayoutInflater inflater;
    /**
     * Must be an Activity when the more popup, the share chooser or the Facebook share dialog is
     * used, since those paths cast it.
     */
    Context context;
    /**
     * Created only when context is non-null; shown while repost and report requests run.
     */
    MyProgressDialog progressDialog;
    ArrayList<RecipesModel> dataSet;
    /**
     * "recipe_post" selects the posts tab and any other value the tasty list; it is also sent as
     * FROM_SCREEN to the screens this adapter opens.
     */
    String from;
    /**
     * Shows the filled heart that removes a recipe from the tasty list, unless the own-post delete
     * button takes precedence.
     */
    boolean shouldShowFavIcon;
    RecyclerView rvRecipes;
    /**
     * Kept in a field so the report click can dismiss the popup it belongs to; each showMorePopup
     * call replaces it.
     */
    PopupWindow popupWindow;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * True from a load-more request until setLoaded, so reaching the end fires only once.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public RecipesListProfileAdapter(Context _context, ArrayList<RecipesModel> dataSet, String from, boolean shouldShowFavIcon, RecyclerView recyclerView) {
        this.context = _context;
        if (context != null) {
            inflater = LayoutInflater.from(_context);
            progressDialog = new MyProgressDialog(context);
        }
        this.dataSet = dataSet;
        this.from = from;
        this.shouldShowFavIcon = shouldShowFavIcon;
        this.rvRecipes = recyclerView;

        // RecipeDetailActivity, CommentActivity and CommentsAdapter name the list they update:
        // "..._post" for the posts tab and "..._tasty" for the tasty tab.
        String list = from.equals("recipe_post") ? "post" : "tasty";
        // Example: from "recipe_tasty" registers "like_tasty", "repost_tasty", "comment_tasty" and
        // "comment_tasty_remove".
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastLike, new IntentFilter("like_" + list));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRepost, new IntentFilter("repost_" + list));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastComment, new IntentFilter("comment_" + list));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRemoveComment, new IntentFilter("comment_" + list + "_remove"));

        // GridLayoutManager extends LinearLayoutManager, so a grid passes this check too; a layout
        // manager set after construction gets no listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 12 items and item 11 last visible, 12 <= 12 requests more;
                    // with item 9 last visible it does not. A null footer entry counts as an item.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener exists, so nothing fires again until
                        // setLoaded.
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
            View v = inflater.inflate(R.layout.row_single_recipe, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            RecipesModel model = dataSet.get(position);

            // Only "y" shows the reposter strip; any other value hides it, which recycled rows
            // also need.
            if (model.getIsReposted().equals("y")) {
                holder.rlRepostUserName.setVisibility(View.VISIBLE);
                holder.tvRepostUserName.setText(model.getRepostUserName());
            } else {
                holder.rlRepostUserName.setVisibility(View.GONE);
            }

            // An empty first image falls back to the bundled default picture.
            if (!model.getRecipeImage1().isEmpty()) {
                Glide.with(context).load(model.getRecipeImage1()).into(holder.ivItemImage);
            } else {
                holder.ivItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_icon));
            }

            // A null or empty user picture falls back to the grey placeholder.
            if (model.getUserImage() != null && !model.getUserImage().isEmpty()) {
                Glide.with(context).load(model.getUserImage()).into(holder.ivUserImage);
            } else {
                holder.ivUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
            }

            if (model.getFullname().isEmpty()) {
                holder.tvUserName.setText(model.getUsername());
            } else {
                holder.tvUserName.setText(model.getFullname());
            }

            // Example: location "Paris" gives "in Paris" with characters 3 to 8, the name only, in
            // pink, while "in " keeps the default color.
            if (model.getRecipeLocation().length() > 0) {
                Spannable wordtoSpan = new SpannableString("in " + model.getRecipeLocation());
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#D72453")), 3, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvUserLocation.setText(wordtoSpan);
            }

            holder.tvTime.setText(model.getPostedDate());
            holder.tvLikeCount.setText(model.getLikeCount());
            holder.tvCommentCount.setText(model.getCommentCount());
            holder.tvRespotCount.setText(model.getRepostCount());
            holder.tvCategoryName.setText(model.getCategory());
            holder.tvRecipeName.setText(model.getTitle());
            holder.tvRecipeDescription.setText(model.getDescription());
            holder.tvPrepTime.setText(model.getTime());
            // The label and icon follow the stored flag; only "y" counts as liked.
            showLike(holder, model.getIsLike().equals("y"));

            // The corner button: delete on one's own posts, remove from tasty when asked for,
            // hidden otherwise.
            if (from.equals("recipe_post") && String.valueOf(RecipesApp.getInstance().getUserId()).equals(RecipesApp.getInstance().getOtherUserId())) {
                // Reached only on the posts tab when the signed-in id, as a string, equals the
                // profile's user id; the button then deletes the post through recipe/deleterecipe.
                holder.ibAddToFavorite.setVisibility(View.VISIBLE);
                holder.ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_close_white_bg));
                holder.ibAddToFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeRecipe(position, "recipe/deleterecipe");
                    }
                });
            } else if (shouldShowFavIcon) {
                // Tapping the filled heart sends recipe/favouriterecipe, and the row is dropped on
                // success.
                holder.ibAddToFavorite.setVisibility(View.VISIBLE);
                holder.ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
                holder.ibAddToFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeRecipe(position, "recipe/favouriterecipe");
                    }
                });
            } else {
                // INVISIBLE, not GONE, keeps the space the button takes in the row.
                holder.ibAddToFavorite.setVisibility(View.INVISIBLE);
            }

            holder.llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnectedToInternet(context)) {
                        // Shows the opposite of the stored state at once, before the server
                        // answers; dataSet is left unchanged until then.
                        showLike(holder, dataSet.get(position).getIsLike().equals("n"));
                        postRecipeAction("recipe/likerecipe", position, new ActionListener() {
                            @Override
                            public void requestCompleted(String response, String key) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // Example: a count of "4" becomes "5" when the answer has a
                                    // message and "3" when it does not.
                                    int like_count = Integer.parseInt(dataSet.get(position).getLikeCount());
                                    // A non-empty message means the recipe is now liked.
                                    if (!obj.optString("message").isEmpty()) {
                                        dataSet.get(position).setIsLike("y");
                                        dataSet.get(position).setLikeCount(String.valueOf(like_count + 1));
                                    } else {
                                        dataSet.get(position).setIsLike("n");
                                        dataSet.get(position).setLikeCount(String.valueOf(like_count - 1));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Rebinding from dataSet replaces the early icon with the settled
                                // state; if the JSON could not be read, the old state comes back.
                                notifyItemChanged(position);
                            }

                            @Override
                            public void requestEndedWithError(String message, int code) {
                                // Nothing in dataSet changed on error, so rebinding undoes the
                                // early like icon.
                                notifyItemChanged(position);
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.llRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnectedToInternet(context)) {
                        // Shown while the request runs; both callbacks dismiss it.
                        progressDialog.show();
                        postRecipeAction("recipe/repostrecipe", position, new ActionListener() {
                            @Override
                            public void requestCompleted(String response, String key) {
                                progressDialog.dismiss();
                                try {
                                    Toast.makeText(context, new JSONObject(response).optString("message"), Toast.LENGTH_SHORT).show();
                                    int repostCount = Integer.parseInt(dataSet.get(position).getRepostCount());
                                    // Any success answer raises the count by one, for example "2"
                                    // becomes "3"; the message text is only shown.
                                    dataSet.get(position).setRepostCount(String.valueOf(repostCount + 1));
                                    notifyItemChanged(position);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void requestEndedWithError(String message, int code) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "Unable to repost please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            View.OnClickListener openComments = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra(Constants.RECIPE_ID, dataSet.get(position).getId());
                    // from tells CommentActivity which broadcast names to use, and index picks the
                    // row they update.
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            };
            holder.llComment.setOnClickListener(openComments);
            holder.llCommentCount.setOnClickListener(openComments);

            holder.llLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The test is on the string, so only exactly "0" counts as no likes.
                    if (dataSet.get(position).getLikeCount().equals("0")) {
                        Toast.makeText(context, context.getString(R.string.no_one_liked_this_recipe_yet), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, LikersListActivity.class);
                        intent.putExtra(Constants.RECIPE_ID, dataSet.get(position).getId());
                        intent.putExtra(Constants.FROM_SCREEN, from);
                        context.startActivity(intent);
                    }
                }
            });

            View.OnClickListener openDetail = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("model", dataSet.get(position));
                    // The index lets the detail screen's like and repost broadcasts reach this
                    // row.
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            };
            holder.ivItemImage.setOnClickListener(openDetail);
            holder.llRecipeDetails.setOnClickListener(openDetail);

            holder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored under the row's more icon and acts on this position.
                    showMorePopup(holder.ivMore, position);
                }
            });

            holder.llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(dataSet.get(position));
                }
            });
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * liked means the user has liked the recipe; the button then offers Dislike in pink, and
     * otherwise Like in the hint color.
     */
    private void showLike(ViewHolder holder, boolean liked) {
        if (liked) {
            holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down));
            holder.tvLike.setText("Dislike");
            holder.tvLike.setTextColor(context.getResources().getColor(R.color.color_text_pink));
        } else {
            holder.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_grey));
            holder.tvLike.setText("Like");
            holder.tvLike.setTextColor(context.getResources().getColor(R.color.color_text_hint));
        }
    }

    /**
     * Deletes the recipe or takes it off the tasty list; the row goes on any success answer.
     */
    private void removeRecipe(final int position, String action) {
        if (Utils.isConnectedToInternet(context)) {
            postRecipeAction(action, position, new ActionListener() {
                @Override
                public void requestCompleted(String response, String key) {
                    // Removes by the position bound earlier, which must still point at this recipe
                    // when the answer arrives.
                    dataSet.remove(position);
                    // notifyItemRemoved animates the row away; the rows below still hold click
                    // listeners bound to their old positions.
                    notifyItemRemoved(position);
                    // After 500 ms the full refresh rebinds every row, so each listener's position
                    // matches dataSet again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 500);
                }

                @Override
                public void requestEndedWithError(String message, int code) {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void showMorePopup(View anchor, final int position) {
        // The cast needs an Activity context.
        View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_popup_more, null);
        CustomTextView tvSpam = (CustomTextView) popupView.findViewById(R.id.tvSpam);
        CustomTextView tvShare = (CustomTextView) popupView.findViewById(R.id.tvShare);
        // Only the report entry is offered; sharing has its own button in the row.
        tvShare.setVisibility(View.GONE);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable, even an empty one, together with outside touch lets a tap outside
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);

        tvSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the network check, so it goes away even when offline.
                popupWindow.dismiss();
                if (Utils.isConnectedToInternet(context)) {
                    progressDialog.show();
                    postRecipeAction("recipe/reportrecipe", position, new ActionListener() {
                        @Override
                        public void requestCompleted(String response, String key) {
                            progressDialog.dismiss();
                            try {
                                // The server's message is shown as given.
                                Toast.makeText(context, new JSONObject(response).optString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void requestEndedWithError(String message, int code) {
                            progressDialog.dismiss();
                            // Unlike repost, the error text from the request is shown as it came.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The app icon is saved as Pictures/share.jpg and offered with the recipe's text; Facebook
     * gets its share dialog with the app link instead.
     */
    private void share(RecipesModel model) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.recipe_app_icon_for_sharing);
        // The file name never changes, so each share overwrites the previous picture.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/share.jpg");
        try {
            OutputStream fOut = new FileOutputStream(file);
            // Written as JPEG at quality 100; if writing fails, the stack trace is printed and the
            // intent still points at the file.
            icon.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri bmpUri = Uri.parse("file://" + file.getPath());

        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The text is the title, a blank line, the description, a blank line, then the app link.
        share.putExtra(Intent.EXTRA_TEXT, model.getTitle() + "\n\n" + model.getDescription() + "\n\n" + context.getString(R.string.app_link));
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);

        // Every app that accepts an image/jpeg send is listed; appNames keeps the same order, so a
        // chosen item index matches activities.
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(share, 0);
        List<String> appNames = new ArrayList<String>();
        for (ResolveInfo info : activities) {
            appNames.add(info.loadLabel(context.getPackageManager()).toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Complete Action using...");
        builder.setItems(appNames.toArray(new CharSequence[appNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo info = activities.get(item);
                // The Facebook app is matched by its package name and gets a link share through
                // the SDK dialog; if that dialog cannot show, nothing happens.
                if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                    ShareDialog shareDialog = new ShareDialog((Activity) context);
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(context.getString(R.string.app_link)))
                                .build();
                        shareDialog.show(linkContent);
                    }
                } else {
                    // setPackage sends the intent straight to the chosen app, with no further
                    // system chooser.
                    share.setPackage(info.activityInfo.packageName);
                    context.startActivity(share);
                }
            }
        });
        builder.create().show();
    }

    /**
     * POSTs userid, recipeid and encrypted_data to recipe/<action> for the row at position.
     */
    private void postRecipeAction(String action, int position, VolleyRequest.ResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        // Every action sends userid and its encoded form; recipeid comes from the row at position,
        // which must be a non-null entry.
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("recipeid", dataSet.get(position).getId());
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // The URL is BASE_URL followed by action, for example "recipe/likerecipe"; the headers map
        // is sent empty.
        VolleyRequest.postRequest(context, Constants.BASE_URL + action, params, headers, listener, action);
    }

    /**
     * A row action's own listener; nothing is shown when the request starts.
     */
    private abstract static class ActionListener implements VolleyRequest.ResponseListener {
        /**
         * Left empty, so the row callbacks need only requestCompleted and requestEndedWithError.
         */
        @Override
        public void requestStarted() {
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become the progress footer.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Replaces any earlier listener; with none set, reaching the end still sets loading.
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        // Must be called once a page has been handled, or no further load-more request is made.
        loading = false;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivItemImage;
        CircleImageView ivUserImage;
        CustomTextView tvUserName, tvUserLocation, tvTime, tvLikeCount, tvCommentCount, tvRespotCount;
        CustomTextView tvCategoryName, tvRecipeName, tvRecipeDescription, tvPrepTime, tvLike;
        ImageButton ibAddToFavorite;
        LinearLayout llLike, llComment, llRepost, llShare, llCommentCount, llLikeCount, llRecipeDetails;
        ImageView ivLike, ivMore;
        RelativeLayout rlRepostUserName;
        CustomTextView tvRepostUserName;

        public ViewHolder(View v) {
            super(v);
            ivItemImage = (ImageView) v.findViewById(R.id.ivItemImage);
            ivUserImage = (CircleImageView) v.findViewById(R.id.profile_image);
            tvUserName = (CustomTextView) v.findViewById(R.id.tvUserName);
            tvUserLocation = (CustomTextView) v.findViewById(R.id.tvUserLocation);
            tvTime = (CustomTextView) v.findViewById(R.id.tvTime);
            tvLikeCount = (CustomTextView) v.findViewById(R.id.tvLikeCount);
            tvCommentCount = (CustomTextView) v.findViewById(R.id.tvCommentCount);
            tvRespotCount = (CustomTextView) v.findViewById(R.id.tvRepostCount);
            tvCategoryName = (CustomTextView) v.findViewById(R.id.tvCategory);
            tvRecipeName = (CustomTextView) v.findViewById(R.id.tvItemName);
            tvRecipeDescription = (CustomTextView) v.findViewById(R.id.tvItemDescription);
            tvPrepTime = (CustomTextView) v.findViewById(R.id.tvPrepTime);
            ibAddToFavorite = (ImageButton) v.findViewById(R.id.ibAddToFavorite);
            llLike = (LinearLayout) v.findViewById(R.id.llLike);
            llComment = (LinearLayout) v.findViewById(R.id.llComment);
            llRepost = (LinearLayout) v.findViewById(R.id.llRepost);
            llShare = (LinearLayout) v.findViewById(R.id.llShare);
            llCommentCount = (LinearLayout) v.findViewById(R.id.llCommentCount);
            llLikeCount = (LinearLayout) v.findViewById(R.id.llLikeCount);
            llRecipeDetails = (LinearLayout) v.findViewById(R.id.llRecipeDetails);
            tvLike = (CustomTextView) v.findViewById(R.id.tvLike);
            ivLike = (ImageView) v.findViewById(R.id.ivLike);
            ivMore = (ImageView) v.findViewById(R.id.ivMore);
            rlRepostUserName = (RelativeLayout) v.findViewById(R.id.llRepostUserName);
            tvRepostUserName = (CustomTextView) v.findViewById(R.id.tvRepostUserName);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private BroadcastReceiver broadCastLike = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing index means row 0; indexes outside the list are dropped.
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size() && index >= 0) {
                // The count is the new total: a rise means the recipe is now liked.
                int count = intent.getIntExtra("count", 0);
                // Example: with "4" stored, count 5 marks the recipe liked and count 3 or 4 marks
                // it not liked; the count then replaces the stored one.
                int old_count = Integer.parseInt(dataSet.get(index).getLikeCount());
                dataSet.get(index).setIsLike(old_count < count ? "y" : "n");
                dataSet.get(index).setLikeCount(String.valueOf(count));
                notifyItemChanged(index);
            }
        }
    };

    private BroadcastReceiver broadCastRepost = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size() && index >= 0) {
                // Each broadcast adds one repost; the stored string must parse as an integer, and
                // "2" becomes "3".
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getRepostCount()) + 1);
                dataSet.get(index).setRepostCount(count);
                notifyItemChanged(index);
            }
        }
    };

    private BroadcastReceiver broadCastComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size() && index >= 0) {
                // One more comment per broadcast, for example "5" becomes "6".
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) + 1);
                dataSet.get(index).setCommentCount(count);
                notifyItemChanged(index);
            }
        }
    };

    private BroadcastReceiver broadCastRemoveComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size() && index >= 0) {
                // One fewer comment per "_remove" broadcast, for example "6" becomes "5".
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) - 1);
                dataSet.get(index).setCommentCount(count);
                notifyItemChanged(index);
            }
        }
    };
}
