/*
 * Binds a list of ingredients to row_ingredients rows, showing each item's name and quantity, with
 * no click handling.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatra.R;
import com.telsatra.model.IngredientsModel;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

public class PreviewIngredientsAdapter extends RecyclerView.Adapter<PreviewIngredientsAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, read by position; it must not be null, since getItemCount calls size on
     * it directly.
     */
    private ArrayList<IngredientsModel> dataSet;
    LayoutInflater inflater;
    /**
     * Reassigned on every bind, so it refers only to the most recently bound ingredient.
     */
    IngredientsModel model;

    public PreviewIngredientsAdapter(Context context, ArrayList<IngredientsModel> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_ingredients, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rows are filled straight from the model at this position, with no fallback when a field
        // is empty.
        model = dataSet.get(position);
        holder.tvName.setText(model.getName());
        holder.tvQuantity.setText(model.getQuantity());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvQuantity;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvIngredientName);
            tvQuantity = (CustomTextView) itemView.findViewById(R.id.tvQuantity);
        }


    }
}
