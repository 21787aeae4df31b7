/*
 * Supplies tag-name suggestions for a dropdown text field and narrows them as text is typed.
 * allTags and dataSet start as the same list. Each filter pass scans allTags, and publishResults
 * replaces dataSet with the matches, so allTags stays the full set and every new constraint
 * filters from it. getItem returns the tag name rather than the TagModel, and that name is what
 * getView shows and what convertResultToString casts back.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telsatra.model.TagModel;

import java.util.ArrayList;

/**
 * Tag suggestions for the add-recipe tags field. The filter keeps the tags whose name starts with
 * the typed text, ignoring case.
 */
public class TagAdapter extends BaseAdapter implements Filterable {
    private ArrayList<TagModel> allTags;
    private ArrayList<TagModel> dataSet;
    LayoutInflater inflater;

    public TagAdapter(Context context, ArrayList<TagModel> tags) {
        allTags = tags;
        dataSet = tags;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public String getItem(int position) {
        return dataSet.get(position).getTagName();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so the same tag can get a different
        // id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<TagModel> list = new ArrayList<>();
                // Example: a typed " Ve " becomes "ve", which keeps "Vegan" and "vegetable" but
                // not "Green veg". A null constraint gives "", and every name starts with "", so
                // all tags come back.
                String mask = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                for (TagModel tag : allTags) {
                    if (tag.getTagName().toLowerCase().startsWith(mask)) {
                        list.add(tag);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                dataSet = (ArrayList<TagModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // resultValue is the object that getItem returned for the chosen row, which here
                // is always a String.
                return (String) resultValue;
            }
        };
    }
}
