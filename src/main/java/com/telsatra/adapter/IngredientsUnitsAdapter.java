/*
 * Feeds a list of UnitsModel entries to a list widget, one text row per unit name. The row at the
 * selected position is colored pink and every other row gets the normal text color.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsatra.R;
import com.telsatra.model.UnitsModel;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * The unit choices (from recipe/ingredientsunit) of an ingredient row's quantity panel. The
 * selected unit is shown in pink.
 */
public class IngredientsUnitsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UnitsModel> dataSet;
    /**
     * Fixed at construction; there is no setter, so marking another unit needs a new adapter. A
     * value outside 0..size-1 leaves every row in the normal color.
     */
    private int selectedPosition;
    LayoutInflater inflater;

    public IngredientsUnitsAdapter(Context context, ArrayList<UnitsModel> dataSet, int selectedPosition) {
        this.context = context;
        this.dataSet = dataSet;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public UnitsModel getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the widget offers one and inflates a new row only when it
        // does not.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_ingredient_unit, parent, false);
        }
        CustomTextView tvUnitName = (CustomTextView) convertView.findViewById(R.id.tvUnitName);
        tvUnitName.setText(getItem(position).getName());
        // The color is set on every call, because a reused row may still carry the pink of the
        // selected one.
        tvUnitName.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.color_text_pink : R.color.color_text));
        return convertView;
    }
}
