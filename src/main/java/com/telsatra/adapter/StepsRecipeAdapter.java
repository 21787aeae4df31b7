/*
 * Lists a recipe's steps in a RecyclerView, one TextView per row. The constructor keeps the
 * caller's list by reference, so changes the caller makes show up after a notify call.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatra.R;
import com.telsatra.model.StepsModel;

import java.util.ArrayList;

/**
 * This is a adapter class to display steps of recipe
 */
public class StepsRecipeAdapter extends RecyclerView.Adapter<StepsRecipeAdapter.ViewHolder> {
    LayoutInflater inflater;
    private ArrayList<StepsModel> stepList;

    public StepsRecipeAdapter(Context c,ArrayList<StepsModel> list) {
        inflater = LayoutInflater.from(c);
        stepList=list;
    }

    @Override
    public StepsRecipeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_recipe_steps_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(StepsRecipeAdapter.ViewHolder holder, int position) {
        // The number and the step text are joined with two spaces; for example, number 3 and step
        // "Stir" gives "3  Stir".
        holder.tvSteps.setText(stepList.get(position).getNumber()+"  "+stepList.get(position).getStep());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return stepList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSteps;
        public ViewHolder(View itemView) {
            super(itemView);
            tvSteps = (TextView) itemView.findViewById(R.id.recipe_step_item_tv_step_name);
        }
    }
}
