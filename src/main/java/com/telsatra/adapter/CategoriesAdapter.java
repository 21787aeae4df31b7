/*
 * Shows each CategoryModel as a row with a selected layout and an unselected layout, both carrying
 * its name, plus an image loaded by Glide. The selected row is kept as a position in the shared
 * RecipesApp.modelRecipeDetails, not in the adapter, and that position is read on every bind. A
 * tap writes its own position there, records that category's id and name, and rebinds the whole
 * list so that only the stored position shows the selected layout. Callers read the result through
 * getSelectedCategoryId and getSelectedCategoryName.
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
import com.telsatra.RecipesApp;
import com.telsatra.model.CategoryModel;
import com.telsatra.widgets.CustomTextView;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    LayoutInflater inflater;
    CategoryModel model;

    private List<CategoryModel> dataSet;
    private Context context;
    int selectedPosition = -1;
    /**
     * Stays -1, and the name stays empty, until the row at the stored position has been bound or a
     * row has been tapped.
     */
    int SELECTED_CATEGORY_ID = -1;
    String selectedCategoryName = "";

    public CategoriesAdapter(Context context, List<CategoryModel> dataSet) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameCategory;
        CustomTextView tvCategorySelected, tvCategoryUnSelected;
        LinearLayout llCategoryUnSelected;
        RelativeLayout rlCategorySelected;
        ImageView ivCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            frameCategory = itemView.findViewById(R.id.frameCategory);
            tvCategorySelected = itemView.findViewById(R.id.tvCategorySelected);
            tvCategoryUnSelected = itemView.findViewById(R.id.tvCategoryUnselected);
            llCategoryUnSelected = itemView.findViewById(R.id.llCategory);
            rlCategorySelected = itemView.findViewById(R.id.rlCategory);
            ivCategory = itemView.findViewById(R.id.ivRecipeCategory);
        }
    }

    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_recipe_categories, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CategoriesAdapter.ViewHolder holder, final int position) {
        // Gives the model this holder's current views on each bind; because holders are recycled,
        // the same views can later be handed to another position's model too.
        dataSet.get(position).setFrameCategory(holder.frameCategory);
        dataSet.get(position).setTvCategorySelected(holder.tvCategorySelected);
        dataSet.get(position).setTvCategoryUnSelected(holder.tvCategoryUnSelected);
        dataSet.get(position).setLlCategoryUnSelected(holder.llCategoryUnSelected);
        dataSet.get(position).setRlCategorySelected(holder.rlCategorySelected);
        dataSet.get(position).setIvCategory(holder.ivCategory);
        holder.tvCategorySelected.setText(dataSet.get(position).getName());
        holder.tvCategoryUnSelected.setText(dataSet.get(position).getName());

        Glide.with(context).load(dataSet.get(position).getImage()).into(holder.ivCategory);

        // With a stored position of 3, only the row bound at 3 shows the selected layout, and
        // binding it also refreshes the id and name, so they track the stored position without a
        // tap.
        if (RecipesApp.modelRecipeDetails.getSelectedCategoryPosition() == position) {
            SELECTED_CATEGORY_ID = dataSet.get(position).getId();
            selectedCategoryName = dataSet.get(position).getName();
            holder.llCategoryUnSelected.setVisibility(View.GONE);
            holder.rlCategorySelected.setVisibility(View.VISIBLE);
        } else {
            holder.llCategoryUnSelected.setVisibility(View.VISIBLE);
            holder.rlCategorySelected.setVisibility(View.GONE);
        }

        holder.frameCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound; the full rebind below
                // captures fresh positions for every row.
                RecipesApp.modelRecipeDetails.setSelectedCategoryPosition(position);
                SELECTED_CATEGORY_ID = dataSet.get(position).getId();
                selectedCategoryName = dataSet.get(position).getName();
                // Rebinds all rows so the previously selected one, for example row 1 after tapping
                // row 4, goes back to the unselected layout.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public int getSelectedCategoryId() {
        return SELECTED_CATEGORY_ID;
    }

    public String getSelectedCategoryName() {
        return selectedCategoryName;
    }
}
