/*
 * Lets the user build a recipe's ingredient list, either while creating a recipe or inside
 * EditRecipe while editing one; the FROM_SCREEN argument chooses which. onCreateView sets up the
 * activity's toolbar, runs initialize to fill the rows from the recipe model, then posts a request
 * for ingredient units. When that request succeeds, requestCompleted parses the units into
 * listUnits and runs initialize again, so the rows' quantity panels can show them. The inner
 * IngredientsAdapter writes name and quantity changes into the IngredientsModel objects of its
 * list. Next or Done checks the last row, hands the list to the model, then opens AddStepsFragment
 * or pops back to the edit screen.
 */
package com.telsatra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.EditRecipe;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.IngredientsUnitsAdapter;
import com.telsatra.camera.CameraActivity;
import com.telsatra.model.IngredientsModel;
import com.telsatra.model.RecipesModel;
import com.telsatra.model.UnitsModel;
import com.telsatra.parser.IngredientUnitsParser;
import com.telsatra.utils.Constants;
import org.solovyev.android.views.llm.LinearLayoutManager;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The toolbar it changes belongs to the host activity, so title and icon changes made here are
 * seen by every fragment that shares that toolbar.
 */
public class AddIngredientsFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView rvIngredients;
    IngredientsAdapter ingredientsAdapter;
    ArrayList<IngredientsModel> listIngredients;
    IngredientsUnitsAdapter ingredientsUnitsAdapter;
    ArrayList<UnitsModel> listUnits;
    LinearLayout llBack, llFooter;
    CustomButton btnNext;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context mContext;
    View mainView;
    VolleyRequest.ResponseListener responseListener;

    private Toolbar toolbar;
    private CustomTextView tvTitle;
    private ImageView ivToolbarLeftAction, ivToolbarRightAction;
    /**
     * Starts as "" so the equals checks still work when there are no arguments; onCreate replaces
     * it with the FROM_SCREEN argument.
     */
    private String from = "";
    private String mParam2;

    RecipesModel recipeModelForEdit;

    public static AddIngredientsFragment newInstance(String param1, String param2) {
        AddIngredientsFragment fragment = new AddIngredientsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public AddIngredientsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIngredientUnits passes this field to VolleyRequest, so it must be set before
        // onCreateView runs.
        responseListener = this;
        if (getArguments() != null) {
            from = getArguments().getString(Constants.FROM_SCREEN);

            // onAttach has already stored mContext by now, so in edit mode the host must be an
            // EditRecipe, whose recipesModel supplies the ingredients.
            if(!from.isEmpty() && from.equals(Constants.EDIT_RECIPE)){
                recipeModelForEdit = ((EditRecipe)mContext).recipesModel;
            }
        }
    }

    @Override
    public void onResume() {
        // tvTitle is looked up in onCreateView, which runs before onResume; the title is set again
        // here because the toolbar is shared with other screens.
        tvTitle.setText("Add ingredients");
        super.onResume();
    }

    private void setUpToolbar() {

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Add ingredients");

        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
        ivToolbarRightAction.setVisibility(View.INVISIBLE);

        if(from.equals(Constants.EDIT_RECIPE)) {
            // In edit mode the back icon restores the edit screen's title before EditRecipe pops
            // this fragment.
            ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTitle.setText("Edit recipe");
                    ((EditRecipe)mContext).popFragment();
                }
            });
        } else {
            ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;

                                // Yes starts MainActivity, clears the editing flags and replaces
                                // the shared recipe model with a new one, so whatever was entered
                                // is dropped; then it finishes the host activity.
                                case DialogInterface.BUTTON_POSITIVE:

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    RecipesApp.editEnabled = false;
                                    CameraActivity.isForContest = "n";
                                    RecipesApp.createNewRecipeDetailModel();
                                    mActivity.finish();
                                    break;
                            }

                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null root the layout is inflated without container-based layout parameters and is
        // not attached; the fragment manager attaches it.
        mainView = inflater.inflate(R.layout.fragment_add_ingredients, null);

        setUpToolbar();

        // initialize runs before the units arrive; until then setQuantity returns early, so a
        // row's quantity panel stays empty.
        initialize();
        getIngredientUnits();

        return mainView;
    }

    private void initialize() {

        // A fresh list on every run, so the second call from requestCompleted rebuilds the rows
        // from the stored model, not from the adapter it replaces.
        listIngredients = new ArrayList<>();

        // Edit mode reads the EditRecipe model; otherwise both editEnabled branches read
        // RecipesApp.modelRecipeDetails in the same way. An empty or null list gets one blank row
        // with quantity "0", so there is always a row to type into.
        if(from.equals(Constants.EDIT_RECIPE)) {
            if(recipeModelForEdit.getIngredients() != null && recipeModelForEdit.getIngredients().size() != 0) {
                listIngredients.addAll(recipeModelForEdit.getIngredients());
            } else {
                IngredientsModel model = new IngredientsModel();
                model.setQuantity("0");
                listIngredients.add(model);
            }
        } else {
            if (RecipesApp.editEnabled) {
                if (RecipesApp.modelRecipeDetails.getListIngredients() != null && RecipesApp.modelRecipeDetails.getListIngredients().size() != 0) {
                    listIngredients.addAll(RecipesApp.modelRecipeDetails.getListIngredients());
                } else {
                    IngredientsModel model = new IngredientsModel();
                    model.setQuantity("0");
                    listIngredients.add(model);
                }
            }else {
                if(RecipesApp.modelRecipeDetails.getListIngredients() != null && RecipesApp.modelRecipeDetails.getListIngredients().size() != 0) {
                    listIngredients.addAll(RecipesApp.modelRecipeDetails.getListIngredients());
                } else {
                    IngredientsModel model = new IngredientsModel();
                    model.setQuantity("0");
                    listIngredients.add(model);
                }
            }
        }

        /**Ingredient List Item**/
        rvIngredients = (RecyclerView) mainView.findViewById(R.id.rvIngredients);

        LinearLayoutManager lm = new LinearLayoutManager(rvIngredients, LinearLayoutManager.VERTICAL, false);
        // The overscroll glow shows only when the rows are taller than the view.
        lm.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        rvIngredients.setLayoutManager(lm);

        // The adapter gets the list itself, so edits in the rows change listIngredients too.
        ingredientsAdapter = new IngredientsAdapter(listIngredients);
        rvIngredients.setAdapter(ingredientsAdapter);

        llFooter = (LinearLayout) mainView.findViewById(R.id.footer);
        llFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the footer go through addNewRow, which refuses to add a row while the
                // last row has no name.
                ingredientsAdapter.addNewRow();
            }
        });
        btnNext = (CustomButton) mainView.findViewById(R.id.btnNext);
        llBack = (LinearLayout) mainView.findViewById(R.id.llBack);

        // In edit mode the step-back link is hidden and the button finishes the screen as Done
        // instead of going on to steps.
        if(from.equals(Constants.EDIT_RECIPE)) {
            llBack.setVisibility(View.INVISIBLE);
            btnNext.setText("Done");
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ingredientsAdapter != null) {

                        // Only the size and the last row's name are checked: names "Flour" then ""
                        // give the toast, while "" then "Sugar" pass.
                        if (ingredientsAdapter.getIngredientsList().size() <= 0) {
                            Toast.makeText(mActivity, "Please enter ingredient.", Toast.LENGTH_SHORT).show();
                        } else if (ingredientsAdapter.getIngredientsList().get(ingredientsAdapter.getIngredientsList().size() - 1).getName().isEmpty()) {
                            Toast.makeText(mActivity, "Please enter ingredient.", Toast.LENGTH_SHORT).show();
                        } else {

                            // The keyboard is hidden before leaving so it does not stay over the
                            // next screen; the button's window token names the window it was
                            // opened for.
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
                            ((EditRecipe)mContext).recipesModel.setIngredients(ingredientsAdapter.getIngredientsList());
                            ((EditRecipe)mContext).popFragment();
                        }
                    }
                }
            });

        } else {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ingredientsAdapter != null) {

                        if (ingredientsAdapter.getIngredientsList().size() <= 0) {
                            Toast.makeText(mActivity, "Please enter ingredient.", Toast.LENGTH_SHORT).show();
                        } else if (ingredientsAdapter.getIngredientsList().get(ingredientsAdapter.getIngredientsList().size() - 1).getName().isEmpty()) {
                            Toast.makeText(mActivity, "Please enter ingredient.", Toast.LENGTH_SHORT).show();
                        } else {

                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

                            // Stores the adapter's list in the shared creation model, which
                            // AddStepsFragment and later steps can read.
                            RecipesApp.modelRecipeDetails.setListIngredients(ingredientsAdapter.getIngredientsList());

                            fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            // add rather than replace leaves this fragment under AddStepsFragment,
                            // and addToBackStack makes Back return here with the same rows.
                            fragmentTransaction.add(R.id.container, new AddStepsFragment(), null);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }
            });
        }

        llBack.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that the later casts to EditRecipe reach the host activity.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llBack:
                // Sets the previous screen's title first, because the back press removes this
                // fragment and that screen shares the toolbar.
                tvTitle.setText("Add recipe info");
                mActivity.onBackPressed();
                break;
        }
    }

    /**
     * Binds one editable row per IngredientsModel. Each row has a name field, a quantity label, a
     * hidden unit and quantity picker, a custom-quantity dialog and a delete icon. Every listener
     * writes to dataSet through holder.getAdapterPosition(), so it reaches the row the holder
     * shows at the time of the event.
     */
    public class IngredientsAdapter extends RecyclerView.Adapter<IngredientsAdapter.IngredientsViewHolder> {

        ArrayList<IngredientsModel> dataSet;
        ArrayList<IngredientsViewHolder> listHolder;
        /**
         * Shared scratch slot that onBindViewHolder and addNewRow overwrite on every call; it
         * holds no lasting row state.
         */
        IngredientsModel model;
        LayoutInflater inflater;
        private String[] quanitityNos = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        private String[] quanitityGrams = {"10", "20", "50", "100", "200", "300", "400", "500", "600", "700", "800", "900"};
        private String[] quanitityKgs = {"1", "2", "5"};
        int selectedUnitPosition = 0;
        ListPopupWindow listPopupWindow;
        PopupWindow popupWindow;

        public IngredientsAdapter(ArrayList<IngredientsModel> modelList) {
            inflater = LayoutInflater.from(mActivity);
            dataSet = modelList;
            listHolder = new ArrayList<>();
        }

        @Override
        public IngredientsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.row_add_ingredients, parent, false);
            IngredientsViewHolder holder = new IngredientsViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final IngredientsViewHolder holder, final int position) {

            listHolder.add(holder);
            // Filling the fields from the model goes before the TextWatcher below is added on the
            // first bind of a holder, so that setText does not write back into the model.
            model = dataSet.get(position);

            holder.etIng.setText(model.getName());
            holder.tvQuantity.setText(model.getQuantity());

            holder.llAddCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog's text is stored as typed, with no unit added: "3 cups" stays "3
                    // cups". Empty input keeps the old quantity, but the picker panel is hidden
                    // and the dialog closed either way.
                    final Dialog dialog = new Dialog(mActivity);
                    dialog.setContentView(R.layout.layout_add_custom_ingredients);
                    dialog.setTitle("");
                    final CustomEditText etQuantity = (CustomEditText) dialog.findViewById(R.id.etEnterHour);
                    CustomButton dialogButton = (CustomButton)dialog.findViewById(R.id.btnEnter);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            holder.llQuantity.setVisibility(View.GONE);
                            String quantity = etQuantity.getText().toString();
                            if (!quantity.isEmpty()) {
                                holder.tvQuantity.setText(quantity);
                                dataSet.get(holder.getAdapterPosition()).setQuantity(quantity);
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            holder.etIng.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Each keystroke copies the full text into the row's model, so the name is
                    // current without any save step.
                    dataSet.get(holder.getAdapterPosition()).setName(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            holder.llSelectQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the panel on the first unit, index 0; the keyboard is hidden through
                    // btnNext's window token, which belongs to the same window.
                    holder.llQuantity.setVisibility(View.VISIBLE);
                    setQuantity(holder, 0);

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the bound position goes stale once rows are removed
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        // Removing the last row leaves an empty list; addNewRow then takes its
                        // size-zero branch and inserts at index 0.
                        dataSet.remove(adapterPosition);
                        notifyItemRemoved(adapterPosition);
                    }
                }
            });
        }

        public void addNewRow() {

            // With three rows whose last name is "Salt", a row with quantity "0" goes in at index
            // 3, index 3 is notified and the list scrolls to it. If that name were "", only the
            // toast would show.
            if(dataSet.size() == 0) {

                model = new IngredientsModel();
                model.setQuantity("0");
                dataSet.add(model);
                notifyItemInserted(0);
            } else if(dataSet.get(dataSet.size()-1).getName().isEmpty()){
                Toast.makeText(mActivity, "Please enter ingredient.", Toast.LENGTH_SHORT).show();
            } else {
                model = new IngredientsModel();
                model.setQuantity("0");
                dataSet.add(model);
                notifyItemInserted(dataSet.size() - 1);

                rvIngredients.scrollToPosition(dataSet.size() - 1);
            }
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        public ArrayList<IngredientsModel> getIngredientsList(){

            // Returns the live list itself, so callers store the same list that the rows keep
            // editing.
            return dataSet;
        }

        public class IngredientsViewHolder extends RecyclerView.ViewHolder{

            CustomEditText etIng;
            LinearLayout llSelectQuantity, llAddCustom, llQuantity;
            CustomTextView tvQuantity, tvUnit;
            HorizontalListView horizontalListView;
            TwoWayView twoWayView;
            ImageView ivDelete;
            View mainView;

            /**
             * Looks up every row view once, so binding a row needs no further findViewById calls.
             */
            public IngredientsViewHolder(View itemView) {
                super(itemView);

                etIng = (CustomEditText) itemView.findViewById(R.id.etIng);
                mainView = itemView.findViewById(R.id.llMainView);
                llSelectQuantity = (LinearLayout) itemView.findViewById(R.id.llSelectQuantity);
                llQuantity = (LinearLayout) itemView.findViewById(R.id.llQuantity);
                llAddCustom = (LinearLayout) itemView.findViewById(R.id.llAddCustom);
                tvQuantity = (CustomTextView) itemView.findViewById(R.id.tvQuantity);
                tvUnit = (CustomTextView) itemView.findViewById(R.id.tvUnit);
                horizontalListView = (HorizontalListView) itemView.findViewById(R.id.hlItems);
                twoWayView = (TwoWayView) itemView.findViewById(R.id.lvItems);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            }
        }

        /**
         * Fills the row's quantity panel from the recipe/ingredientsunit answer: the units on top,
         * the chosen unit's quantities below. Picking a quantity stores it with its unit, e.g.
         * "2 Kg", and closes the panel. Until the answer has come the panel stays empty.
         */
        public void setQuantity(final IngredientsViewHolder holder, int unitPosition) {
            if (listUnits == null || listUnits.isEmpty()) {
                return;
            }
            // unitPosition must be a valid index into listUnits. Callers pass 0 or a position
            // tapped in the unit list, which is built from that same listUnits.
            final UnitsModel unit = listUnits.get(unitPosition);
            holder.tvUnit.setText(unit.getName());
            holder.horizontalListView.setAdapter(new IngredientsUnitsAdapter(mActivity, listUnits, unitPosition));
            holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a unit calls this method again with its index, which rebuilds both
                    // lists for that unit; IngredientsUnitsAdapter gets the new index.
                    setQuantity(holder, position);
                }
            });
            holder.twoWayView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.row_ingredient_unit, R.id.tvUnitName, unit.getQuantities()));
            holder.twoWayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A quantity of "500" with a unit named "g" is stored and shown as "500 g".
                    String quantity = unit.getQuantities().get(position) + " " + unit.getName();
                    holder.tvQuantity.setText(quantity);
                    dataSet.get(holder.getAdapterPosition()).setQuantity(quantity);
                    holder.llQuantity.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Posts the user id both as is and passed through Constants.encode. The
     * "api_get_ingredient_units" key is how requestCompleted recognises this answer.
     */
    public void getIngredientUnits(){

        String url = Constants.BASE_URL + "recipe/ingredientsunit";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        VolleyRequest.postRequest(mActivity, url, params, headers, responseListener, "api_get_ingredient_units");
    }

    @Override
    public void requestStarted() {
        // The progress dialog shown here is hidden in requestCompleted or requestEndedWithError.
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {

        if(key.equals("api_get_ingredient_units")){

            try {

                JSONObject jsonObject = new JSONObject(response);

                // optInt yields 0 when "code" is missing, so an answer without it is treated like
                // a failure and leaves listUnits as it was.
                if(jsonObject.optInt("code") == 200){

                    IngredientUnitsParser ingredientUnitsParser = new IngredientUnitsParser(response);
                    listUnits = ingredientUnitsParser.parseData();

                    // A second initialize gives the rows a new adapter now that listUnits is
                    // filled, so the quantity panels can show units.
                    initialize();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Placed after the try block, so the dialog is also hidden when the answer is not valid
        // JSON or has another key.
        hideProgressDialog();
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        // Shows the failure message from VolleyRequest; the screen stays usable, but quantity
        // panels stay empty because listUnits was never filled.
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        hideProgressDialog();
    }
}
