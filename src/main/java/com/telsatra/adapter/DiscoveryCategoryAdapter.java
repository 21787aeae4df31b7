/*
 * Binds a list of TagsModel categories into a RecyclerView, each row showing the category name and
 * its image loaded by Glide. The row layout also has a selected state, but this adapter only ever
 * shows the unselected one. A tap on a row reports just its adapter position to the listener given
 * at construction, and the caller looks the category up in its own copy of the list.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.model.TagsModel;
import com.telsatra.widgets.CustomTextView;

import java.util.List;

/**
 * The category strip on Discover, in the category picker's row layout, always unselected. A tap
 * hands the position to the listener.
 */
public class DiscoveryCategoryAdapter extends RecyclerView.Adapter<DiscoveryCategoryAdapter.ViewHolder> {

    /**
     * Callback for a tapped category; position indexes the same list that was passed to the
     * constructor.
     */
    public interface OnCateogryClikedListener {
        void onCategoryClicked(int position);
    }

    LayoutInflater inflater;
    private List<TagsModel> dataSet;
    private Context context;
    private OnCateogryClikedListener listener;

    public DiscoveryCategoryAdapter(Context context, List<TagsModel> dataSet, OnCateogryClikedListener listener) {
        this.context = context;
        this.dataSet = dataSet;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is shared with the category picker, which is why it holds both a selected and
        // an unselected part.
        View view = inflater.inflate(R.layout.row_recipe_categories, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvCategoryUnSelected.setText(dataSet.get(position).getName());
        // Both visibilities are set on each bind, so the row never shows the selected part,
        // whatever the layout's default is.
        holder.llCategoryUnSelected.setVisibility(View.VISIBLE);
        holder.rlCategorySelected.setVisibility(View.GONE);
        Glide.with(context).load(dataSet.get(position).getImage()).into(holder.ivCategory);

        holder.frameCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is passed on; for example, tapping the third
                // row sends 2.
                listener.onCategoryClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameCategory;
        CustomTextView tvCategoryUnSelected;
        LinearLayout llCategoryUnSelected;
        RelativeLayout rlCategorySelected;
        ImageView ivCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            frameCategory = (FrameLayout) itemView.findViewById(R.id.frameCategory);
            tvCategoryUnSelected = (CustomTextView) itemView.findViewById(R.id.tvCategoryUnselected);
            llCategoryUnSelected = (LinearLayout) itemView.findViewById(R.id.llCategory);
            rlCategorySelected = (RelativeLayout) itemView.findViewById(R.id.rlCategory);
            ivCategory = (ImageView) itemView.findViewById(R.id.ivRecipeCategory);
        }
    }
}
