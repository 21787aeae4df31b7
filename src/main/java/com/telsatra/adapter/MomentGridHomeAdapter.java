/*
 * Shows recipe moments in a RecyclerView, one row per list entry with title, poster name, like
 * count, poster avatar and moment image, plus a spinner row for each null entry. The constructor
 * adds a scroll listener that calls the OnLoadMoreListener when the last row comes into view and
 * then sets a loading flag. The caller must call setLoaded after adding the new items, or no later
 * request fires. Tapping a row's avatar or name stores the poster's id in the app singleton and
 * pushes a ProfileFragment onto the activity's current tab.
 */
package com.telsatra.adapter;

import android.content.Context;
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
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MomentGridHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this for non-null entries and VIEW_PROG for null ones, and
     * onCreateViewHolder picks the layout from it.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<RecipesModel> dataSet;
    private Context context;
    LayoutInflater inflater;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last; the click listeners
     * read dataSet.get(position) instead for that reason.
     */
    RecipesModel model;
    RecyclerView rvRecipes;
    String from;
    private MainActivity mainActivity;

    /**
     * Refreshed from the layout manager on every scroll event and read only inside that listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load is requested until setLoaded, so continued scrolling past the
     * end does not fire repeated requests.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public MomentGridHomeAdapter(Context context, List<RecipesModel> dataSet, RecyclerView rvRecipes, MainActivity mainActivity) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.rvRecipes = rvRecipes;
        this.mainActivity = mainActivity;

        // With any other layout manager no scroll listener is added and load-more never triggers;
        // GridLayoutManager passes this check because it extends LinearLayoutManager.
        if (rvRecipes.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvRecipes.getLayoutManager();

            // Request more items once the last item becomes visible
            rvRecipes.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and index 19 as the last visible position, 20 <= 19 +
                    // 1 holds and a load is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so nothing more is requested
                        // until setLoaded.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM, in practice VIEW_PROG, gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View rowView = inflater.inflate(R.layout.row_grid_item_home, parent, false);
            vh = new ViewHolder(rowView);
        } else {
            View rowView = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(rowView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            // Full name, user image and moment image must be non-null strings here, since isEmpty
            // is called on each.
            model = dataSet.get(position);
            ((ViewHolder) viewHolder).tvRecipeName.setText(model.getTitle());

            // An empty full name falls back to the username.
            if (!model.getFullname().isEmpty()) {
                ((ViewHolder) viewHolder).tvUserName.setText(model.getFullname());
            } else
                ((ViewHolder) viewHolder).tvUserName.setText(model.getUsername());


            ((ViewHolder) viewHolder).tvLikeCount.setText(model.getLikeCount());

            // An empty URL skips the Glide request and shows the layout's default image, also on a
            // recycled row.
            if (!model.getUserImage().isEmpty()) {
                Glide.with(context).load(model.getUserImage()).into(((ViewHolder) viewHolder).ivUserImage);
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // earlier row's image cannot arrive after the default is set.
                Glide.clear(((ViewHolder) viewHolder).ivUserImage);
                ((ViewHolder) viewHolder).ivUserImage.setImageResource(R.drawable.ic_user_in_grey_circle_bg);
            }
            if (!model.getMomentImage().isEmpty()) {
                Glide.with(context).load(model.getMomentImage()).into(((ViewHolder) viewHolder).ivItemImage);
            } else {
                Glide.clear(((ViewHolder) viewHolder).ivItemImage);
                ((ViewHolder) viewHolder).ivItemImage.setImageResource(R.drawable.default_icon);
            }


            ((ViewHolder) viewHolder).ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is fixed when the row is bound, so the tap reads whatever entry
                    // sits at that index at tap time.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());
                    // The other user's id is stored before the fragment is pushed.
                    mainActivity.pushFragments(mainActivity.mCurrentTab, new ProfileFragment(), true, true);
                }
            });

            ((ViewHolder) viewHolder).tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());
                    mainActivity.pushFragments(mainActivity.mCurrentTab, new ProfileFragment(), true, true);
                }
            });

        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);

        }

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A caller shows the loading footer by adding a null entry and removes it when data
        // arrives.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Call after the requested items have been added; clearing the flag lets the next scroll to
     * the end request more.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds only set their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvUserName, tvRecipeName, tvLikeCount;
        CircleImageView ivUserImage;
        ImageView ivItemImage;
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
     * Static, as it needs nothing from the adapter; the spinner is set indeterminate on each bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
