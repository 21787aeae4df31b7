/*
 * Shows the fixed list of settings entries, each a name plus an image resource, in a RecyclerView.
 * The constructor builds the list from a new SettingModel's getData(), and the caller never passes
 * it in. Every row uses the same layout and a single view type, so onCreateViewHolder does no type
 * switching.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.model.SettingModel;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.ViewHolder> {
    LayoutInflater inflater;
    List<SettingModel> dataSet;
    private Context context;

    public SettingListAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);
        SettingModel settingModel = new SettingModel();
        // getItemCount and onBindViewHolder both read this list, which is fetched once here.
        dataSet = settingModel.getData();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_setting_items_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SettingModel model = dataSet.get(position);
        holder.tvName.setText(model.getSettingName());
        // getSettingImage supplies a drawable resource id, so the image is set straight from
        // resources without an image-loading library.
        holder.ivUser.setImageResource(model.getSettingImage());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName;
        ImageView nextButton;


        public ViewHolder(View itemView) {
            super(itemView);
            // The row's circular image view has the id profile_image, and that view shows the
            // setting's icon.
            ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            nextButton = (ImageView) itemView.findViewById(R.id.btnNext);
        }
    }
}
