/*
 * Shows a list of SuggestedRecipesModel items as rows of image and title. onCreateViewHolder
 * inflates row_suggested_recipe, and the ViewHolder looks up its two views once. onBindViewHolder
 * fills those views from the item at that position and sets a click that starts
 * RecipesWebviewActivity with the item's link in the "url" extra. The adapter keeps the list it
 * was given rather than its own copy, and getItemCount reads that list's size on each call.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.activities.RecipesWebviewActivity;
import com.telsatra.model.SuggestedRecipesModel;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * The horizontal "suggested recipes" strip under a recipe's steps or ingredients. A tap opens the
 * item's link in RecipesWebviewActivity.
 */
public class SuggestedRecipesAdapter extends RecyclerView.Adapter<SuggestedRecipesAdapter.ViewHolder> {

    LayoutInflater inflater;
    private ArrayList<SuggestedRecipesModel> dataSet;
    private Context context;

    public SuggestedRecipesAdapter(Context context, ArrayList<SuggestedRecipesModel> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false with the parent lets the row take the parent's layout params while leaving
        // the attaching to RecyclerView.
        View v = inflater.inflate(R.layout.row_suggested_recipe, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SuggestedRecipesModel model = dataSet.get(position);
        holder.tvTitle.setText(model.getTitle());
        // getImage() must not be null here, since isEmpty is called on it; an empty string skips
        // the Glide load.
        if (!model.getImage().isEmpty()) {
            Glide.with(context).load(model.getImage()).into(holder.ivImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RecipesWebviewActivity.class);
                // The position is the one captured at bind time, and the item is looked up again
                // in dataSet on each click.
                intent.putExtra("url", dataSet.get(position).getUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        CustomTextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivSuggestedRecipe);
            tvTitle = (CustomTextView) itemView.findViewById(R.id.tvSuggestedRecipe);
        }
    }
}
