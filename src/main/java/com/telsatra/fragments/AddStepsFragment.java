/*
 * Shows an editable, reorderable list of recipe steps and passes the finished list on to the flow
 * that opened it. onCreate reads the screen mode from the arguments. In EDIT_RECIPE mode the steps
 * come from the host EditRecipe's recipesModel and are written back to it; otherwise they come
 * from and go to the shared RecipesApp.modelRecipeDetails. initialize seeds the list, wires a
 * StepsAdapter and an ItemTouchHelper into the RecyclerView, and picks the Next button's behaviour
 * by mode. The adapter edits StepsModel objects in place through per-row TextWatchers, so the list
 * handed on at Next holds what was typed.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.EditRecipe;
import com.telsatra.activities.MainActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.helper.ItemTouchHelperAdapter;
import com.telsatra.helper.OnStartDragListener;
import com.telsatra.helper.SimpleItemTouchHelperCallback;
import com.telsatra.model.RecipesModel;
import com.telsatra.model.StepsModel;
import com.telsatra.utils.Constants;
import org.solovyev.android.views.llm.LinearLayoutManager;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;

public class AddStepsFragment extends BaseFragment implements OnStartDragListener, View.OnClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView rvSteps;
    CustomButton btnNext;
    LinearLayout llFooter, llBack;
    ArrayList<StepsModel> listSteps;
    StepsAdapter stepsAdapter;
    Activity activity;
    /**
     * Set only in edit mode, from the host EditRecipe; initialize reads its steps when from equals
     * EDIT_RECIPE.
     */
    RecipesModel recipeModelForEdit;
    /**
     * Screen mode; it stays "" only when the fragment has no arguments bundle, which selects the
     * create-recipe flow.
     */
    private String from = "";
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private Toolbar toolbar;
    private ImageView ivToolbarRightAction;
    private ImageView ivToolbarLeftAction;
    private CustomTextView tvTitle;
    /**
     * Built in initialize and used by onStartDrag, so drags can only start after the view has been
     * created.
     */
    private ItemTouchHelper mItemTouchHelper;
    private String mParam2;

    public AddStepsFragment() {
    }

    /**
     * Packs both strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static AddStepsFragment newInstance(String param1, String param2) {
        AddStepsFragment fragment = new AddStepsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // In edit mode the host context is cast to EditRecipe, so this mode needs an
            // EditRecipe host.
            from = getArguments().getString(Constants.FROM_SCREEN);
            if (!from.isEmpty()) {
                if (from.equals(Constants.EDIT_RECIPE)) {
                    recipeModelForEdit = ((EditRecipe) mContext).recipesModel;
                }
            }
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_steps, container, false);
        initialize(view);
        setUpToolbar();
        return view;
    }

    @Override
    public void onResume() {
        // The toolbar title is shared with other screens and changed by the back handlers below,
        // so it is reset whenever this screen comes back into view.
        tvTitle.setText("Add steps");
        super.onResume();
    }

    private void setUpToolbar() {
        // The toolbar belongs to the host activity, so setting listeners on its views here
        // replaces any listeners an earlier screen attached.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Add steps");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);

        ivToolbarRightAction.setVisibility(View.INVISIBLE);

        ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode back just returns to EditRecipe; in the create flow the user must
                // confirm discarding the draft.
                if (from.equals(Constants.EDIT_RECIPE)) {
                    tvTitle.setText("Edit recipe");

                    ((EditRecipe) mContext).popFragment();
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);

                                    // Confirming clears the draft state: edit mode off, contest
                                    // flag reset, and a fresh shared recipe model. Finishing the
                                    // activity keeps back from returning to the abandoned draft.
                                    RecipesApp.editEnabled = false;
                                    CameraActivity.isForContest = "n";
                                    RecipesApp.createNewRecipeDetailModel();
                                    getActivity().finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }
        });

    }

    private void initialize(View view) {
        listSteps = new ArrayList<>();
        // Each branch either copies the existing steps or seeds one blank step numbered 1, so the
        // list never starts empty. Both create-flow branches read the shared model in the same
        // way.
        if (from.equals(Constants.EDIT_RECIPE)) {
            if (recipeModelForEdit.getSteps() != null && recipeModelForEdit.getSteps().size() != 0) {
                listSteps.addAll(recipeModelForEdit.getSteps());
            } else {
                StepsModel model = new StepsModel();
                model.setStep("");
                model.setNumber(1);
                listSteps.add(model);
            }

        } else {
            if (RecipesApp.editEnabled) {
                if (RecipesApp.modelRecipeDetails.getListSteps() != null && RecipesApp.modelRecipeDetails.getListSteps().size() != 0) {
                    listSteps.addAll(RecipesApp.modelRecipeDetails.getListSteps());
                } else {
                    StepsModel model = new StepsModel();
                    model.setStep("");
                    model.setNumber(1);
                    listSteps.add(model);
                }

            } else {
                if (RecipesApp.modelRecipeDetails.getListSteps() != null && RecipesApp.modelRecipeDetails.getListSteps().size() != 0) {
                    listSteps.addAll(RecipesApp.modelRecipeDetails.getListSteps());
                } else {
                    StepsModel model = new StepsModel();
                    model.setStep("");
                    model.setNumber(1);
                    listSteps.add(model);
                }
            }

        }


        rvSteps = (RecyclerView) view.findViewById(R.id.rvSteps);
        LinearLayoutManager lm = new LinearLayoutManager(rvSteps, RecyclerView.VERTICAL, false);
        lm.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        rvSteps.setLayoutManager(lm);
        stepsAdapter = new StepsAdapter(listSteps, this);
        rvSteps.setAdapter(stepsAdapter);
        // set footer
        llFooter = (LinearLayout) view.findViewById(R.id.footer);
        // The footer only asks the adapter for a row; addNewRow decides whether one is added.
        llFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepsAdapter.addNewRow();
            }
        });

        btnNext = (CustomButton) view.findViewById(R.id.btnNext);
        llBack = (LinearLayout) view.findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        // Edit mode shows Done and hides llBack, and its button writes to the EditRecipe model.
        // The create flow writes to the shared model and moves on to the time screen.
        if (from.equals(Constants.EDIT_RECIPE)) {
            btnNext.setText("Done");
            llBack.setVisibility(View.INVISIBLE);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stepsAdapter != null) {
                        if (stepsAdapter.getStepsList().size() > 0) {
                            // Only the last step is checked for text. For example, ["Boil", ""] is
                            // rejected, but ["", "Boil"] passes.
                            if (stepsAdapter.getStepsList().get(stepsAdapter.getStepsList().size() - 1).getStep().isEmpty()) {
                                Toast.makeText(getActivity(), "Please enter step.", Toast.LENGTH_SHORT).show();
                            } else {

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden before leaving so it does not stay open
                                // over the next screen.
                                imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
                                ((EditRecipe) mContext).recipesModel.setSteps(stepsAdapter.getStepsList());
                                ((EditRecipe) mContext).popFragment();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter step.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stepsAdapter != null) {
                        if (stepsAdapter.getStepsList().size() > 0) {
                            if (stepsAdapter.getStepsList().get(stepsAdapter.getStepsList().size() - 1).getStep().isEmpty()) {
                                Toast.makeText(getActivity(), "Please enter step.", Toast.LENGTH_SHORT).show();
                            } else {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
                                // The adapter's own list is stored on the shared model. The next
                                // fragment is added rather than replaced and put on the back
                                // stack, so back returns to this screen with its state.
                                RecipesApp.modelRecipeDetails.setListSteps(stepsAdapter.getStepsList());
                                fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(R.id.container, new AddRecipeTimeFragment(), null);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter step.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // The callback forwards drag and swipe gestures to the adapter's onItemMove and
        // onItemDismiss.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(stepsAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSteps);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack: {
                // Sets the title for the screen being returned to before the back press pops this
                // one.
                tvTitle.setText("Add ingredients");
                getActivity().onBackPressed();
                break;
            }

        }
    }

    /**
     * Adapter over the fragment's step list; getStepsList returns the same list object, which the
     * Next buttons pass on.
     */
    public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepsViewHolder> implements ItemTouchHelperAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ArrayList<StepsModel> dataSet;
        /**
         * Overwritten by every bind and by addNewRow, so it only holds the most recently touched
         * step.
         */
        StepsModel model;
        private final OnStartDragListener mDragStartListener;

        public StepsAdapter(ArrayList<StepsModel> dataSet, OnStartDragListener dragStartListener) {
            super();
            mDragStartListener = dragStartListener;
            this.dataSet = dataSet;
        }

        @Override
        public StepsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_add_steps, parent, false);
            StepsViewHolder holder = new StepsViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final StepsViewHolder holder, int position) {
            model = dataSet.get(position);
            // each row's watcher writes to the step bound to that row
            final StepsModel rowModel = model;
            holder.tvStepNumber.setText(String.valueOf(position + 1));
            // The old watcher must be removed before setText. Otherwise, on a recycled holder,
            // setting the new row's text would fire the previous row's watcher and overwrite that
            // step with this one's text.
            if (holder.stepsWatcher != null) {
                holder.etSteps.removeTextChangedListener(holder.stepsWatcher);
            }
            holder.etSteps.setText(model.getStep());
            holder.stepsWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    rowModel.setStep(charSequence.toString());
                    // Stores the zero-based position captured at bind time, so typing in the third
                    // row sets its number to 2. A drag does not refresh this value until the row
                    // is bound again.
                    rowModel.setNumber(position);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            holder.etSteps.addTextChangedListener(holder.stepsWatcher);
            holder.ivMove.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    // Returning false leaves the event unconsumed, so the ItemTouchHelper still
                    // receives the touch stream.
                    return false;
                }
            });
        }

        /**
         * An empty list gets a step numbered 1 at index 0. Otherwise a row is added only if the
         * last step has text, and its number is the current size. For example, with two steps the
         * new one is numbered 2 and sits at index 2, and the list scrolls to it.
         */
        public void addNewRow() {
            if (dataSet.size() == 0) {
                model = new StepsModel();
                model.setStep("");
                model.setNumber(1);
                dataSet.add(model);
                notifyItemInserted(0);

            } else {
                if (dataSet.get(dataSet.size() - 1).getStep().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter step", Toast.LENGTH_SHORT).show();
                } else {
                    model = new StepsModel();
                    model.setStep("");
                    model.setNumber(dataSet.size());
                    dataSet.add(model);
                    notifyItemInserted(dataSet.size() - 1);
                    rvSteps.scrollToPosition(dataSet.size() - 1);
                }
            }

        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        public ArrayList<StepsModel> getStepsList() {
            return dataSet;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // During a drag the helper reports one neighbouring move at a time, so repeated swaps
            // carry the row to its target. The shown numbers come from the bind position and
            // update as rows are rebound.
            Collections.swap(dataSet, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            // After removal the full data-set change rebinds every row, so the displayed step
            // numbers are recomputed from the new positions.
            dataSet.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();

        }

        class StepsViewHolder extends RecyclerView.ViewHolder {
            CustomEditText etSteps;
            View mainView;
            ImageView ivMove;
            CustomTextView tvStepNumber;
            /**
             * The holder keeps its current watcher so onBindViewHolder can detach it before
             * binding another step.
             */
            TextWatcher stepsWatcher;

            public StepsViewHolder(View itemView) {
                super(itemView);
                etSteps = (CustomEditText) itemView.findViewById(R.id.etStep);
                mainView = itemView.findViewById(R.id.llMainView);
                ivMove = (ImageView) itemView.findViewById(R.id.ivMove);
                tvStepNumber = (CustomTextView) itemView.findViewById(R.id.tvStepNumber);
            }
        }
    }
}
