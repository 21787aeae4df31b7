/*
 * Feeds a StaggeredGridView with contest recipe cards from a shared list of RecipesModel, and
 * keeps that list in step with like and comment changes that arrive as local broadcasts. The
 * constructor registers three receivers and a scroll listener on the grid, and release must be
 * called later to unregister the receivers. Scrolling to the last cell asks the OnLoadMoreListener
 * for more data once, then waits until setLoaded clears the loading flag. getView binds each row,
 * and its click handlers open the recipe detail, the camera for a contest entry, or the calendar's
 * event editor.
 */
package com.telsatra.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.etsy.android.grid.StaggeredGridView;
import com.telsatra.R;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContestRecipesAdapter extends ArrayAdapter<RecipesModel> {
    /**
     * Rebound on every getView call, so it holds only the row bound most recently; click handlers
     * read dataSet at click time instead.
     */
    RecipesModel model;
    Context context;
    /**
     * The caller's list, used directly: getCount, getView and the receivers all read or change it,
     * so the caller's appends show after notifyDataSetChanged.
     */
    ArrayList<RecipesModel> dataSet;
    String contestID;
    boolean isFinish;
    StaggeredGridView gridView;
    /**
     * True from the moment a load-more request fires until setLoaded runs; while it is set,
     * reaching the end of the grid triggers nothing.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    ContestRecipesAdapter adapter;
    private int lastVisibleItem, totalItemCount;

    public ContestRecipesAdapter(Context context, int resource, ArrayList<RecipesModel> dataSet, String contestID, boolean isFinish, StaggeredGridView gridView) {
        // Only the layout id reaches ArrayAdapter; the rows come from dataSet through the
        // overridden getCount and getView.
        super(context, resource);
        this.context = context;
        this.dataSet = dataSet;
        this.contestID = contestID;
        this.isFinish = isFinish;
        this.gridView = gridView;
        adapter = this;
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastCommentContest, new IntentFilter("comment_contest"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastLikeContest, new IntentFilter("like_contest"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastCommentContestRemove, new IntentFilter("comment_contest_remove"));
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // One past the last visible cell. With firstVisibleItem 8, visibleItemCount 4 and
                // totalItemCount 12 it is 12, which equals the total, so the end of the grid is on
                // screen.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem == totalItemCount) {
                    if (!loading) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls to the end
                        // stay blocked until setLoaded runs.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        model = dataSet.get(position);
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag; a recycled row reuses that holder and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_staggered_recipe_item, parent, false);
            holder = new ViewHolder();
            holder.ivRecipe = (ImageView) convertView.findViewById(R.id.ivRecipe);
            holder.llAddRecipe = (LinearLayout) convertView.findViewById(R.id.llAddRecipe);
            holder.ivUser = (CircleImageView) convertView.findViewById(R.id.ivUser);
            holder.tvUsername = (CustomTextView) convertView.findViewById(R.id.tvUsername);
            holder.tvCategory = (CustomTextView) convertView.findViewById(R.id.tvCategory);
            holder.tvLikeCount = (CustomTextView) convertView.findViewById(R.id.tvLikeCount);
            holder.tvCommentCount = (CustomTextView) convertView.findViewById(R.id.tvCommentCount);
            holder.tvDescription = (CustomTextView) convertView.findViewById(R.id.tvDescription);
            holder.ivCalendar = (ImageView) convertView.findViewById(R.id.ivCalendar);
            holder.tvRecipeName = (CustomTextView) convertView.findViewById(R.id.tvRecipeName);
            holder.tvTime = (CustomTextView) convertView.findViewById(R.id.tvTime);
            holder.llRecipe = (LinearLayout) convertView.findViewById(R.id.llRecipe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The second cell offers adding a recipe while the contest is still running
        if (position == 1) {
            if (!isFinish) {
                holder.llAddRecipe.setVisibility(View.VISIBLE);
                holder.llAddRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CameraActivity.class);
                        // Both extras are strings; they mark the capture as a contest entry and
                        // name the contest it belongs to.
                        intent.putExtra("is_contest", "y");
                        intent.putExtra("contest_id", contestID);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Every other position hides the add-recipe area, which a view recycled from position
            // 1 may still be showing.
            holder.llAddRecipe.setVisibility(View.GONE);
        }
        Glide.with(context).load(model.getRecipeImage1()).into(holder.ivRecipe);
        Glide.with(context).load(model.getUserImage()).into(holder.ivUser);
        holder.tvUsername.setText(model.getUsername());
        holder.tvCategory.setText(model.getCategory());
        // Counts are kept as strings and shown as they are; the receivers parse them as integers
        // to change them.
        holder.tvLikeCount.setText(model.getLikeCount());
        holder.tvCommentCount.setText(model.getCommentCount());
        holder.tvRecipeName.setText(model.getTitle());
        holder.tvDescription.setText(model.getDescription());
        holder.tvTime.setText(model.getTime());
        holder.llRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RecipeDetailActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "contest");
                // The row's position is sent as "index", the same extra that the receivers below
                // read to find the row they update.
                intent.putExtra("model", dataSet.get(position));
                intent.putExtra("index", position);
                context.startActivity(intent);
            }
        });
        holder.ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads dataSet at click time, so the calendar entry uses the row's current data
                // rather than the shared model field.
                addToCalendar(dataSet.get(position));
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivRecipe, ivCalendar;
        LinearLayout llAddRecipe, llRecipe;
        CircleImageView ivUser;
        CustomTextView tvUsername, tvCategory, tvLikeCount, tvCommentCount, tvDescription, tvRecipeName, tvTime;
    }

    /**
     * On "comment_contest", adds one to the comment count of the row at "index", or row 0 when the
     * extra is absent. An index past the end is ignored, and a stored count that is not a decimal
     * integer makes parseInt throw.
     */
    private BroadcastReceiver broadCastCommentContest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size()) {
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) + 1);
                dataSet.get(index).setCommentCount(count);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The counterpart for "comment_contest_remove": it subtracts one instead, so a stored "3"
     * becomes "2", under the same index rules.
     */
    private BroadcastReceiver broadCastCommentContestRemove = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);
            if (index < dataSet.size()) {
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) - 1);
                dataSet.get(index).setCommentCount(count);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Takes the new like count from the broadcast and infers the like state by comparing it with
     * the stored count. Stored "5" and count 6 sets isLike "y"; a count of 4 or 5 sets "n". Either
     * way the stored count becomes the new value. A broadcast without extras changes nothing.
     */
    private BroadcastReceiver broadCastLikeContest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                int index = intent.getIntExtra("index", 0);
                if (index < dataSet.size()) {
                    int count = intent.getIntExtra("count", 0);
                    int old_count = Integer.parseInt(dataSet.get(index).getLikeCount());
                    if (old_count < count) {
                        dataSet.get(index).setIsLike("y");
                    } else {
                        dataSet.get(index).setIsLike("n");
                    }
                    dataSet.get(index).setLikeCount(String.valueOf(count));
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * ACTION_EDIT with the event item type opens a calendar app's event editor, prefilled with the
     * recipe's title, description and location; no start or end time is set.
     */
    private void addToCalendar(RecipesModel recipesModel) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, recipesModel.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, recipesModel.getDescription());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, recipesModel.getRecipeLocation());
        context.startActivity(intent);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-arms the scroll listener, so reaching the end of the grid can request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Unregisters the receivers that the constructor registered. The owner calls this when the
     * adapter is replaced or its screen is destroyed.
     */
    public void release() {
        // Must pair with the constructor's registrations, since LocalBroadcastManager keeps
        // registered receivers, and through them this adapter, until they are removed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastCommentContest);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastLikeContest);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastCommentContestRemove);
    }
}
