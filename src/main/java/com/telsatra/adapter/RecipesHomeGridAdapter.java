/*
 * Shows recipes as grid cells, and a null entry in the list is drawn as a loading spinner row. The
 * constructor registers a local broadcast receiver for "like" intents, which updates the like
 * count and liked flag of the recipe at the broadcast index and redraws that cell; release()
 * unregisters it. When the RecyclerView has a LinearLayoutManager, a scroll listener asks the
 * OnLoadMoreListener for more once the last item is visible, then stays quiet until setLoaded()
 * clears the loading flag. Tapping a cell opens the recipe detail screen; tapping the avatar or
 * name opens the author's profile.
 */
package com.telsatra.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * This class is used to display home recipe items in custom grid layout
 */

public class RecipesHomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    private List<RecipesModel> dataSet;
    private Context context;
    RecyclerView rvRecipes;
    RecipesModel model;
    String from;
    private MainActivity mainActivity;
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on: VIEW_ITEM
     * for a recipe cell, VIEW_PROG for the spinner row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Set to true as soon as a load-more request fires, and reset only by setLoaded, so scroll
     * events in between do not send more requests.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;

    public RecipesHomeGridAdapter(MainActivity mainActivity, Context context, List<RecipesModel> dataSet, RecyclerView recyclerView, String from) {
        this.context = context;
        this.mainActivity = mainActivity;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        rvRecipes = recyclerView;
        this.from = from;
        // The receiver reads and edits dataSet for as long as it stays registered, so the owner
        // has to call release() to stop it.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastLike, new IntentFilter("like"));
        // Only linear layouts get load-more; GridLayoutManager subclasses LinearLayoutManager, so
        // grids pass this check too.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 items and last visible position 19, 20 <= 20 fires
                            // onLoadMore once. The flag is set even when no listener is attached.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + 1)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_ITEM inflates the progress row.
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.row_grid_item_home, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the progress row and each non-null entry becomes a recipe cell.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // The bound recipe is also kept in the adapter-wide model field.
            model = dataSet.get(position);
            ((ViewHolder) holder).tvRecipeName.setText(model.getTitle());
            // The username is the fallback when the full name is empty; getFullname must not
            // return null, since isEmpty is called on it.
            if (!model.getFullname().isEmpty()) {
                ((ViewHolder) holder).tvUserName.setText(model.getFullname());
            } else {
                ((ViewHolder) holder).tvUserName.setText(model.getUsername());
            }
            ((ViewHolder) holder).tvLikeCount.setText(model.getLikeCount());
            // An empty avatar URL shows the grey placeholder drawable instead of a Glide load.
            if (!model.getUserImage().isEmpty()) {
                Glide.with(context).load(model.getUserImage()).into(((ViewHolder) holder).ivUserImage);
            } else {
                ((ViewHolder) holder).ivUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
            }
            if (!model.getRecipeImage1().isEmpty()) {
                Glide.with(context).load(model.getRecipeImage1()).into(((ViewHolder) holder).ivItemImage);
            }
            ((ViewHolder) holder).llGridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recipe is read from dataSet again when the click happens, at the
                    // position captured when the cell was bound.
                    RecipesModel model = dataSet.get(position);
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("model", model);
                    // The detail screen receives the same "index" key that the like receiver below
                    // reads.
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            });
            ((ViewHolder) holder).ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author's id goes on the app-wide RecipesApp instance, not into the
                    // fragment's arguments, and is set before the profile fragment is pushed onto
                    // the current tab.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());

                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });
            ((ViewHolder) holder).tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());

                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Any null placeholder entries are included in the count.
        return dataSet.size();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivItemImage;
        CircleImageView ivUserImage;
        CustomTextView tvRecipeName;
        CustomTextView tvUserName;
        CustomTextView tvLikeCount;
        LinearLayout llGridItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ivItemImage = (ImageView) itemView.findViewById(R.id.ivItemImage);
            ivUserImage = (CircleImageView) itemView.findViewById(R.id.ivUserImage);
            tvRecipeName = (CustomTextView) itemView.findViewById(R.id.tvRecipeName);
            tvUserName = (CustomTextView) itemView.findViewById(R.id.tvUsername);
            tvLikeCount = (CustomTextView) itemView.findViewById(R.id.tvLikeCount);
            llGridItem = (LinearLayout) itemView.findViewById(R.id.llGridItem);
        }
    }

    /**
     * Example: the stored count is "5". A broadcast count of 6 sets isLike to "y", and a count of
     * 4 or 5 sets "n"; either way the count becomes "6", "4" or "5". Missing "index" or "count"
     * extras default to 0, and an index outside dataSet is ignored.
     */
    private BroadcastReceiver broadCastLike = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                int index = intent.getIntExtra("index", 0);
                if (index < dataSet.size() && index >= 0) {
                    int count = intent.getIntExtra("count", 0);
                    int old_count = Integer.parseInt(dataSet.get(index).getLikeCount());
                    if (old_count < count) {
                        dataSet.get(index).setIsLike("y");
                    } else {
                        dataSet.get(index).setIsLike("n");
                    }
                    dataSet.get(index).setLikeCount(String.valueOf(count));
                    notifyItemChanged(index);
                }
            }
        }
    };

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-enables the scroll-triggered load-more after the requested page has been handled.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Unregisters the receivers that the constructor registered. The owner calls this when the
     * adapter is replaced or its screen is destroyed.
     */
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastLike);
    }
}
