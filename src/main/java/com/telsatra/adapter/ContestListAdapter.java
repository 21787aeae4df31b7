/*
 * Shows a paged list of contests in a RecyclerView, where a null entry is drawn as a progress row
 * and any other entry as a contest row. A scroll listener calls OnLoadMoreListener when the last
 * item becomes visible and stays quiet until setLoaded clears the loading flag. Each contest row
 * shows either a start date or an end date depending on whether the contest has started, up to
 * three prize images, and a description. Tapping a row passes the ContestModel to one of two
 * activities, chosen by the contest's started flag and its end-in value.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.telsatra.activities.AddContestRecipeActivity;
import com.telsatra.activities.RecipeContestActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.ContestModel;
import com.telsatra.widgets.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;

public class ContestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    ContestModel model;
    RecyclerView recyclerView;

    private ArrayList<ContestModel> dataSet;
    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load-more fires and cleared only by setLoaded; while it is true, scrolling
     * triggers nothing.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public ContestListAdapter(Context context, ArrayList<ContestModel> dataSet, RecyclerView recyclerView) {
        this.context = context;
        this.dataSet = dataSet;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);

        // Paging is only wired up for a LinearLayoutManager; with another layout manager
        // onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With 10 items and last visible position 9, 10 <= 10 triggers a load; the
                    // flag is set even when no listener is registered.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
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
        if (viewType == VIEW_ITEM) {
            View itemView = inflater.inflate(R.layout.row_contest_single, parent, false);
            vh = new ViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives VIEW_PROG (0) and a progress row; any other entry gives VIEW_ITEM
        // (1).
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            model = dataSet.get(position);
            ((ViewHolder) holder).tvContestName.setText(model.getName());
            ((ViewHolder) holder).tvRecipeCount.setText(model.getTotalRecipes());
            // Only the exact string "y" counts as started, so any other value shows the start
            // date; getIsStarted must not return null.
            if (model.getIsStarted().equals("y")) {
                ((ViewHolder) holder).tvEndDate.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvStartDate.setVisibility(View.GONE);
                ((ViewHolder) holder).tvEndDate.setText("Ends : " + model.getEnddate());
            } else {
                ((ViewHolder) holder).tvEndDate.setVisibility(View.GONE);
                ((ViewHolder) holder).tvStartDate.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvStartDate.setText("Starts : " + model.getStartdate());
            }
            // Each prize image is loaded only when its URL is non-empty; otherwise a recycled row
            // shows the placeholder again.
            if (model.getFirstPrizeImage() != null && !model.getFirstPrizeImage().isEmpty()) {
                Glide.with(context).load(model.getFirstPrizeImage()).into(((ViewHolder) holder).ivPrize1);
            } else {
                // Glide.clear cancels any load still pending for this view, so an image from the
                // row it showed before cannot replace the placeholder later.
                Glide.clear(((ViewHolder) holder).ivPrize1);
                ((ViewHolder) holder).ivPrize1.setImageResource(R.drawable.prize_placeholder);
            }
            if (model.getSecondPrizeImage() != null && !model.getSecondPrizeImage().isEmpty()) {
                Glide.with(context).load(model.getSecondPrizeImage()).into(((ViewHolder) holder).ivPrize2);
            } else {
                Glide.clear(((ViewHolder) holder).ivPrize2);
                ((ViewHolder) holder).ivPrize2.setImageResource(R.drawable.prize_placeholder);
            }
            if (model.getThirdPrizeImage() != null && !model.getThirdPrizeImage().isEmpty()) {
                Glide.with(context).load(model.getThirdPrizeImage()).into(((ViewHolder) holder).ivPrize3);
            } else {
                Glide.clear(((ViewHolder) holder).ivPrize3);
                ((ViewHolder) holder).ivPrize3.setImageResource(R.drawable.prize_placeholder);
            }

            ((ViewHolder) holder).tvDescription.setText(model.getDescription());

            ((ViewHolder) holder).llContest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started with endin 0 opens AddContestRecipeActivity; started with endin 5,
                    // or any contest whose flag is not "y", opens RecipeContestActivity. The cast
                    // needs ContestModel to implement Serializable, or it throws
                    // ClassCastException.
                    if (dataSet.get(position).getIsStarted().equals("y") && dataSet.get(position).getEndin() <= 0) {
                        Intent intent = new Intent(context, AddContestRecipeActivity.class);
                        // Reads the position captured when this row was bound, so it assumes the
                        // list has not shifted since then.
                        intent.putExtra("contest_model", (Serializable) dataSet.get(position));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RecipeContestActivity.class);
                        intent.putExtra("contest_model", (Serializable) dataSet.get(position));
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page has loaded, or the scroll listener will not request another
     * page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Holds the views of one contest row, looked up once when the row is inflated so that binding
     * does not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvContestName, tvRecipeCount, tvStartDate, tvEndDate, tvDescription;
        ImageView ivPrize1, ivPrize2, ivPrize3;
        LinearLayout llContest;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContestName = itemView.findViewById(R.id.tvContestName);
            tvRecipeCount = itemView.findViewById(R.id.tvRecipeCount);
            tvStartDate = itemView.findViewById(R.id.tvStartDate);
            tvEndDate = itemView.findViewById(R.id.tvEndDate);
            tvDescription = itemView.findViewById(R.id.tvContestDescription);
            ivPrize1 = itemView.findViewById(R.id.ivPrize1);
            ivPrize2 = itemView.findViewById(R.id.ivPrize2);
            ivPrize3 = itemView.findViewById(R.id.ivPrize3);
            llContest = itemView.findViewById(R.id.llContest);
        }
    }

    /**
     * Holds the spinner shown for a null entry; binding sets it to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
