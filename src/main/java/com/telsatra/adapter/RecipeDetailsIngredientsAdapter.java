/*
 * Shows a recipe's ingredients as name and quantity rows, followed by one footer row that holds a
 * horizontal list of suggested recipes. getItemCount reserves one slot after the ingredients,
 * getItemViewType gives that slot the footer type, onCreateViewHolder inflates the layout for that
 * type, and onBindViewHolder fills the row from dataSet or listSuggestedRecipes. The class
 * implements the Volley response listener and keeps itself in responseListener, but its callbacks
 * are empty.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatra.R;
import com.telsatra.model.IngredientsModel;
import com.telsatra.model.SuggestedRecipesModel;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class RecipeDetailsIngredientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements VolleyRequest.ResponseListener {

    /**
     * Ingredient rows take the adapter's default view type of 0, so 1 marks the footer alone.
     */
    private static final int FOOTER_VIEW = 1;
    /**
     * Holds the ingredient most recently bound; each normal bind overwrites it.
     */
    IngredientsModel model;
    LayoutInflater inflater;
    VolleyRequest.ResponseListener responseListener;
    ArrayList<SuggestedRecipesModel> listSuggestedRecipes;
    private ArrayList<IngredientsModel> dataSet;
    private Context context;

    public RecipeDetailsIngredientsAdapter(Context context, ArrayList<IngredientsModel> data,
                                           ArrayList<SuggestedRecipesModel> listSuggestedRecipes) {
        this.context = context;
        this.dataSet = data;
        inflater = LayoutInflater.from(context);
        responseListener = this;
        this.listSuggestedRecipes = listSuggestedRecipes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        if (viewType == FOOTER_VIEW) {
            v = inflater.inflate(R.layout.layout_suggested_recipes, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.row_ingredients, parent, false);
            holder = new NormalViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof NormalViewHolder) {
                // Normal rows sit at positions below dataSet.size(), so this get never reaches the
                // footer slot.
                model = dataSet.get(position);
                NormalViewHolder holder1 = (NormalViewHolder) holder;
                holder1.tvName.setText(model.getName());
                holder1.tvQuantity.setText(model.getQuantity());
            } else if (holder instanceof FooterViewHolder) {
                // With no suggestions the footer view is left as inflated, with no adapter set on
                // its nested list.
                if (listSuggestedRecipes != null) {
                    FooterViewHolder footer = (FooterViewHolder) holder;

                    // Each footer bind builds a fresh horizontal layout manager and adapter for
                    // the nested list.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    footer.rvSuggestedRecipe.setLayoutManager(layoutManager);

                    SuggestedRecipesAdapter suggestedRecipesAdapter = new
                            SuggestedRecipesAdapter(context, listSuggestedRecipes);
                    footer.rvSuggestedRecipe.setAdapter(suggestedRecipesAdapter);
                }
            }
        } catch (Exception e) {
            // Any failure while binding is printed, and the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Worked cases: a null list gives 0 rows; an empty list gives 1, the footer alone at
        // position 0; three ingredients give 4, rows 0 to 2 plus the footer at 3.
        return dataSet == null ? 0 : dataSet.size() == 0 ? 1 : dataSet.size() + 1;
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String taskCode) throws XmlPullParserException {
    }

    @Override
    public void requestEndedWithError(String error, int taskCode) {
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position just past the last ingredient; this runs only for a non-null
        // list, since a null list reports no rows.
        if (position == dataSet.size())
            return FOOTER_VIEW;
        return super.getItemViewType(position);
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvQuantity;

        public NormalViewHolder(View itemView) {
            super(itemView);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvIngredientName);
            tvQuantity = (CustomTextView) itemView.findViewById(R.id.tvQuantity);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvSuggestedRecipe;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rvSuggestedRecipe = (RecyclerView) itemView.findViewById(R.id.rvRecipes);
        }
    }
}
