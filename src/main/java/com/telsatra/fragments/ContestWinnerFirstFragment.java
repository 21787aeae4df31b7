/*
 * Shows one winning place of a contest: the contest image and end date plus the first, second or
 * third winner's picture, full name and username. newInstance packs the place index and a
 * serializable ContestWinnerModel into the arguments, onCreate unpacks them, and initialize fills
 * the views using the activity stored in onAttach as the Glide context. When the chosen winner
 * object is absent, the user block is hidden and a no-winner label is shown instead.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.model.ContestWinnerModel;
import com.telsatra.widgets.CustomTextView;

import org.json.JSONObject;

public class ContestWinnerFirstFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Activity activity;
    /**
     * Place index: 0 first, 1 second, 2 third; any other value leaves the winner views as
     * inflated.
     */
    private int position;
    private ContestWinnerModel model;

    ImageView ivContestImage,ivUser;
    CustomTextView tvEndDate,tvFullname,tvUsername,tvNoWinner;
    RelativeLayout rlUser;

    public ContestWinnerFirstFragment() {
        // Required empty public constructor
    }

    /**
     * ContestWinnerModel goes into the bundle through putSerializable, so the model onCreate
     * restores after recreation comes from the arguments.
     */
    public static ContestWinnerFirstFragment newInstance(int param1,ContestWinnerModel param2) {
        ContestWinnerFirstFragment fragment = new ContestWinnerFirstFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
            model = (ContestWinnerModel) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contest_winner_first, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        ivContestImage = (ImageView)view.findViewById(R.id.ivContest);
        tvEndDate = (CustomTextView) view.findViewById(R.id.tvEndDate);
        ivUser = (ImageView)view.findViewById(R.id.profile_image);
        tvFullname = (CustomTextView) view.findViewById(R.id.tvName);
        tvUsername = (CustomTextView) view.findViewById(R.id.tvNickname);
        tvNoWinner = (CustomTextView)view.findViewById(R.id.tvNoWinner);
        rlUser = (RelativeLayout) view.findViewById(R.id.rlUser);

        // Nothing is filled, not even the end date, unless the model has a non-empty contest image
        // URL.
        if(model.getImage() != null && !model.getImage().isEmpty()){
            Glide.with(activity).load(model.getImage()).into(ivContestImage);
            tvEndDate.setText("End date : "+model.getEnddate());
            // The three cases differ only in which winner getter they read; each winner is a
            // JSONObject read with optString, so a missing key yields empty text.
            switch(position){
                case 0:
                    JSONObject obj = model.getFirst_winner();
                    if(obj != null){
                        // A winner without a userimage value keeps the layout's default picture.
                        if(obj.optString("userimage") != null && !obj.optString("userimage").isEmpty()){
                            Glide.with(activity).load(obj.optString("userimage")).into(ivUser);
                        }
                        tvFullname.setText(obj.optString("fullname"));
                        tvUsername.setText(obj.optString("username"));
                    }else {
                        tvNoWinner.setVisibility(View.VISIBLE);
                        rlUser.setVisibility(View.GONE);
                    }

                    break;
                case 1:
                     obj = model.getSecond_winner();
                    if(obj != null){
                        if(obj.optString("userimage") != null && !obj.optString("userimage").isEmpty()){
                            Glide.with(activity).load(obj.optString("userimage")).into(ivUser);
                        }
                        tvFullname.setText(obj.optString("fullname"));
                        tvUsername.setText(obj.optString("username"));
                    }else {
                        tvNoWinner.setVisibility(View.VISIBLE);
                        rlUser.setVisibility(View.GONE);
                    }

                    break;
                case 2:
                     obj = model.getThird_winner();
                    if(obj != null){
                        if(obj.optString("userimage") != null && !obj.optString("userimage").isEmpty()){
                            Glide.with(activity).load(obj.optString("userimage")).into(ivUser);
                        }
                        tvFullname.setText(obj.optString("fullname"));
                        tvUsername.setText(obj.optString("username"));
                    }else {
                        tvNoWinner.setVisibility(View.VISIBLE);
                        rlUser.setVisibility(View.GONE);
                    }

                    break;
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here, before onCreateView runs, because initialize passes it to Glide.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
