/*
 * Binds recipe steps to row_steps rows, numbering each one from its list position and showing the
 * step text beside it.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsatra.R;
import com.telsatra.model.StepsModel;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

public class PreviewStepsAdapter extends RecyclerView.Adapter<PreviewStepsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<StepsModel> dataSet;
    LayoutInflater inflater;
    /**
     * Overwritten on each bind, so it refers only to the most recently bound step.
     */
    StepsModel model;

    public PreviewStepsAdapter(Context context, ArrayList<StepsModel> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_steps, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        model = dataSet.get(position);
        // The number comes from the position, not the model: position 0 shows 1 and position 4
        // shows 5, so reordering the list renumbers the steps.
        holder.tvStepNumber.setText(String.valueOf((position + 1)));
        holder.tvStep.setText(model.getStep());

    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows rather than causing an exception.
        return (dataSet != null ? dataSet.size() : 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView tvStepNumber, tvStep;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStepNumber = (CustomTextView) itemView.findViewById(R.id.tvStepNo);
            tvStep = (CustomTextView) itemView.findViewById(R.id.tvStep);
        }


    }
}
