/*
 * Binds the home moments feed into a RecyclerView as full-width rows that reuse the recipe row
 * layout, with a progress footer for each null entry in dataSet. A row opens the poster's profile
 * inside MainActivity's current tab, the comments screen, or the moment's detail screen, and the
 * row index goes along with the last two. Comment broadcasts from those screens carry that index
 * back, and the adapter adjusts that row's comment count in place. When the list is scrolled to
 * its last item, the adapter calls the OnLoadMoreListener once and waits for setLoaded before
 * asking again.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.CommentActivity;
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
 * List form of the home moments feed; MomentGridHomeAdapter is the grid over the same dataSet. A
 * null entry in dataSet is the loading footer.
 */
public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a real moment; getItemViewType returns it for non-null entries.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type of the loading footer, used for null entries in dataSet.
     */
    private final int VIEW_PROG = 0;

    /**
     * Held by reference: the receivers below change entries in place, and the click listeners read
     * it again on every click.
     */
    private List<RecipesModel> dataSet;
    private Context context;
    LayoutInflater inflater;
    RecyclerView rvMoments;
    /**
     * Needed for pushFragments and mCurrentTab when a user's name or picture is tapped.
     */
    private MainActivity mainActivity;

    /**
     * Refreshed from the layout manager on every scroll event and used only by the load-more
     * check.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load-more request until setLoaded is called, so only one request is made each
     * time the end is reached.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public MomentsAdapter(Context context, List<RecipesModel> dataSet, RecyclerView rvMoments, MainActivity mainActivity) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.rvMoments = rvMoments;
        this.mainActivity = mainActivity;

        // CommentActivity and CommentsAdapter send these for the moment origin, with the row index.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastComment, new IntentFilter("comment_moment"));
        // The "index" extra picks the row to adjust; a broadcast without it falls back to row 0.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRemoveComment, new IntentFilter("remove_comment_moment"));

        // GridLayoutManager extends LinearLayoutManager, so a grid passes this check too; a layout
        // manager set after construction gets no scroll listener.
        if (rvMoments.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvMoments.getLayoutManager();

            rvMoments.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and item 19 last visible, 20 <= 20 requests more;
                    // with item 17 last visible, 20 <= 18 does not. A null footer entry counts as
                    // an item.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener exists, so no further requests fire until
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
            ViewHolder holder = (ViewHolder) viewHolder;
            RecipesModel model = dataSet.get(position);

            // getMomentImage must not be null here; an empty string skips the load.
            if (!model.getMomentImage().isEmpty()) {
                Glide.with(context).load(model.getMomentImage()).into(holder.ivItemImage);
            }

            // A null or empty user picture falls back to the grey placeholder drawable.
            if (model.getUserImage() != null && !model.getUserImage().isEmpty()) {
                Glide.with(context).load(model.getUserImage()).into(holder.ivUserImage);
            } else {
                holder.ivUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
            }

            // The full name is shown when present; an empty one shows the username instead.
            if (model.getFullname().isEmpty()) {
                holder.tvUserName.setText(model.getUsername());
            } else {
                holder.tvUserName.setText(model.getFullname());
            }

            holder.tvRecipeName.setText(model.getTitle());
            holder.tvRecipeDescription.setText(model.getDescription());
            holder.tvTime.setText(model.getPostedDate());
            // Counts are stored as strings and shown as given.
            holder.tvLikeCount.setText(model.getLikeCount());
            holder.tvCommentCount.setText(model.getCommentCount());
            holder.tvRespotCount.setText(model.getRepostCount());

            // The row layout is the recipe row; a moment has no favourite, like, repost, share or
            // report action here.
            holder.ibAddToFavorite.setVisibility(View.GONE);
            holder.llLike.setVisibility(View.GONE);
            holder.llRepost.setVisibility(View.GONE);
            holder.llShare.setVisibility(View.GONE);
            holder.ivMore.setVisibility(View.GONE);

            // One listener serves both the avatar and the name block.
            View.OnClickListener openProfile = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target user id must be stored before ProfileFragment is pushed.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());
                    // Uses MainActivity's current tab, so the profile opens inside whichever tab
                    // shows this feed.
                    mainActivity.pushFragments(mainActivity.mCurrentTab, new ProfileFragment(), true, true);
                }
            };
            holder.ivUserImage.setOnClickListener(openProfile);
            holder.llUserName.setOnClickListener(openProfile);

            View.OnClickListener openComments = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    // "moment" tells CommentActivity to read MOMENT_ID and to answer with the
                    // moment broadcasts this adapter registered.
                    intent.putExtra(Constants.FROM_SCREEN, "moment");
                    intent.putExtra(Constants.MOMENT_ID, dataSet.get(position).getId());
                    // Returned by the comment broadcasts; it must still match the row's place in
                    // dataSet when they arrive.
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            };
            holder.llComment.setOnClickListener(openComments);
            holder.llCommentCount.setOnClickListener(openComments);

            // Like, repost, share and report are on RecipeDetailActivity, opened for the moment origin.
            View.OnClickListener openMoment = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, "moment");
                    intent.putExtra("model", dataSet.get(position));
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            };
            holder.ivItemImage.setOnClickListener(openMoment);
            holder.llRecipeDetails.setOnClickListener(openMoment);
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Null footer entries are counted too, so the progress row takes a position like any
        // moment.
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 moments followed by a null give type 1 for positions 0 to 9 and type 0 for
        // position 10.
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
        CustomTextView tvUserName, tvTime, tvLikeCount, tvCommentCount, tvRespotCount;
        CustomTextView tvRecipeName, tvRecipeDescription;
        ImageButton ibAddToFavorite;
        LinearLayout llUserName, llLike, llComment, llRepost, llShare, llCommentCount, llRecipeDetails;
        ImageView ivMore;

        public ViewHolder(View v) {
            super(v);
            ivItemImage = (ImageView) v.findViewById(R.id.ivItemImage);
            ivUserImage = (CircleImageView) v.findViewById(R.id.profile_image);
            tvUserName = (CustomTextView) v.findViewById(R.id.tvUserName);
            tvTime = (CustomTextView) v.findViewById(R.id.tvTime);
            tvLikeCount = (CustomTextView) v.findViewById(R.id.tvLikeCount);
            tvCommentCount = (CustomTextView) v.findViewById(R.id.tvCommentCount);
            tvRespotCount = (CustomTextView) v.findViewById(R.id.tvRepostCount);
            tvRecipeName = (CustomTextView) v.findViewById(R.id.tvItemName);
            tvRecipeDescription = (CustomTextView) v.findViewById(R.id.tvItemDescription);
            ibAddToFavorite = (ImageButton) v.findViewById(R.id.ibAddToFavorite);
            llUserName = (LinearLayout) v.findViewById(R.id.llUserName);
            llLike = (LinearLayout) v.findViewById(R.id.llLike);
            llComment = (LinearLayout) v.findViewById(R.id.llComment);
            llRepost = (LinearLayout) v.findViewById(R.id.llRepost);
            llShare = (LinearLayout) v.findViewById(R.id.llShare);
            llCommentCount = (LinearLayout) v.findViewById(R.id.llCommentCount);
            llRecipeDetails = (LinearLayout) v.findViewById(R.id.llRecipeDetails);
            ivMore = (ImageView) v.findViewById(R.id.ivMore);
        }
    }

    /**
     * Holder for the footer row; its bar spins with no progress value.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private BroadcastReceiver broadCastComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);

            // Indexes outside the list are ignored, for example after the feed was reloaded with
            // fewer rows.
            if (index < dataSet.size() && index >= 0) {
                // The stored count must parse as a decimal integer; "3" becomes "4" and the row is
                // rebound.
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
                // Mirror of the add receiver: "4" becomes "3".
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) - 1);
                dataSet.get(index).setCommentCount(count);
                notifyItemChanged(index);
            }
        }
    };
}
