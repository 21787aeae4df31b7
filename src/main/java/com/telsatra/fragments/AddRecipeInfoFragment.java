/*
 * Collects a recipe's name, description, tags, location and category as one step of recipe
 * creation, writing them into the shared static model RecipesApp.modelRecipeDetails. The model's
 * images are shown in a pager. onAttach stores the host activity, onCreate sets the response
 * listener, and onCreateView builds the views, prefills them in edit mode and fires the category
 * and tag-suggestion requests. Both requests answer through requestCompleted, routed by a key
 * string, and build the category list and tag adapters. Next validates the input, copies it into
 * the model and replaces the container with AddIngredientsFragment on the back stack.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Switch;
import android.widget.TextView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.CategoriesAdapter;
import com.telsatra.adapter.ImageAdapter;
import com.telsatra.adapter.TagAdapter;
import com.telsatra.camera.CameraActivity;
import com.telsatra.model.CategoryModel;
import com.telsatra.model.CategorySelectionModel;
import com.telsatra.model.TagModel;
import com.telsatra.parser.CategoriesParser;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.utils.tokenautocomplete.ContactsCompletionView;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.telsatra.utils.tokenautocomplete.Person;
import com.tokenautocomplete.TokenCompleteTextView;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own VolleyRequest listener, so both network calls end in requestCompleted or
 * requestEndedWithError and are told apart only by the key passed to postRequest.
 */
public class AddRecipeInfoFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {
    CustomEditText etRecipeName;
    CustomEditText etDescription;
    CustomEditText etLocation;
    CustomButton btnNext;
    ContactsCompletionView macTags;
    RecyclerView rvCategories;
    CirclePageIndicator indicator;
    ViewPager pager;
    ImageAdapter adapter;
    /**
     * Paths of the model's non-empty recipe images, filled in slot order by initialize and shown
     * by the pager.
     */
    ArrayList<String> images;
    /**
     * Created once in onCreate and appended to by each successful tag response; it feeds both tag
     * adapters.
     */
    ArrayList<TagModel> dataSetTags;
    Switch switchGPS;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout llBack;

    private String mParam1;
    private String mParam2;
    MultiAutoCompleteTextView mAutoTags;
    CategorySelectionModel modelCategorySelection;
    String strRecipeName = "";
    String strRecipeDescription = "";
    String strTags = "";
    String strRecipeLocation = "s";
    String sAllergies = "";
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ArrayList<CategoryModel> listCategories;
    CategoriesAdapter categoriesAdapter;
    ArrayList<CategorySelectionModel> listCategoryViews;
    ArrayAdapter<Person> mAdapterForTagedEdittext;
    /**
     * Stays false until the first keystroke in mAutoTags arrives while no tags have loaded;
     * requestEndedWithError sets it back to false.
     */
    boolean isTagDataBinded;
    TagAdapter tagAdapter;
    private Activity activity;
    /**
     * Holds this fragment; it must be set in onCreate before initialize calls getCategories and
     * getTags.
     */
    VolleyRequest.ResponseListener responseListener;
    private CustomTextView tvTitle;
    private ImageView ivToolbarRightAction;
    private ImageView ivToolbarLeftAction;
    private Toolbar toolbar;

    /**
     * Packs the two strings into the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static AddRecipeInfoFragment newInstance(String param1, String param2) {
        AddRecipeInfoFragment fragment = new AddRecipeInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AddRecipeInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assignment runs before onCreateView, so the requests issued from initialize already
        // have a listener.
        responseListener = this;
        // The list is created here rather than in initialize, so it lives as long as the fragment
        // instance, not its view.
        dataSetTags = new ArrayList<>();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_recipe_info, container, false);
        // initialize must run before setUpToolbar returns the view; onResume relies on tvTitle,
        // which only setUpToolbar assigns.
        initialize(view);
        setUpToolbar();
        return view;
    }

    /**
     * Posts the user id, plain and encoded, to the category endpoint. It uses the activity stored
     * in onAttach, and the reply comes back keyed "api_get_recipe_categories".
     */
    public void getCategories() {
        String url = Constants.BASE_URL + "recipe/category";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        VolleyRequest.postRequest(activity, url, params, headers, responseListener, "api_get_recipe_categories");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, for example when the user returns here from
        // AddIngredientsFragment through the back stack.
        tvTitle.setText("Add recipe info");

    }

    /**
     * The toolbar and its icons are looked up in the host activity's layout, not in this
     * fragment's view, so the host must contain R.id.toolbar.
     */
    private void setUpToolbar() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Add recipe info");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        // The right icon restarts MainActivity as a new, cleared task and finishes the host. It
        // resets only editEnabled and leaves the recipe model and contest flag as they are.
        ivToolbarRightAction.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        RecipesApp.editEnabled = false;
                    }
                });

        // The left icon asks for confirmation before abandoning the recipe; both dialog buttons
        // share one listener that switches on which button was pressed.
        ivToolbarLeftAction.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        RecipesApp.editEnabled = false;
                                        CameraActivity.isForContest = "n";
                                        RecipesApp.createNewRecipeDetailModel();
                                        getActivity().finish();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };


                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    }
                });
    }

    /**
     * Only non-empty image slots are kept, in order. For example, with images 1 and 3 set, the
     * list is [image1, image3] and the indicator is attached. Each getRecipeImageN() must return
     * non-null.
     */
    private void initialize(View view) {
        images = new ArrayList<>();
        if (!RecipesApp.modelRecipeDetails.getRecipeImage1().isEmpty())
            images.add(RecipesApp.modelRecipeDetails.getRecipeImage1());
        if (!RecipesApp.modelRecipeDetails.getRecipeImage2().isEmpty())
            images.add(RecipesApp.modelRecipeDetails.getRecipeImage2());
        if (!RecipesApp.modelRecipeDetails.getRecipeImage3().isEmpty())
            images.add(RecipesApp.modelRecipeDetails.getRecipeImage3());
        if (!RecipesApp.modelRecipeDetails.getRecipeImage4().isEmpty())
            images.add(RecipesApp.modelRecipeDetails.getRecipeImage4());

        llBack = (LinearLayout) view.findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        rvCategories = (RecyclerView) view.findViewById(R.id.rvCategories);
        etRecipeName = (CustomEditText) view.findViewById(R.id.etRecipeName);
        etDescription = (CustomEditText) view.findViewById(R.id.etAddDescription);
        etLocation = (CustomEditText) view.findViewById(R.id.etAddLocation);
        mAutoTags = (MultiAutoCompleteTextView) view.findViewById(R.id.mAutoTags);

        macTags = (ContactsCompletionView) view.findViewById(R.id.macTags);
        macTags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Utils.isConnectedToInternet(activity)) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        /*** Hide the keyboard when Done is pressed ***/
        mAutoTags.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mAutoTags.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        switchGPS = (Switch) view.findViewById(R.id.switchGPS);
        switchGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking records "yes" and, when coordinates are stored, may fill the location
            // field; unchecking records "no" and empties the field.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Parsing starts only when latitude is non-empty, and longitude is then expected
                // to parse too. A non-numeric value throws NumberFormatException. The country name
                // replaces the location field's text only when it is non-null and non-empty; Next
                // stores the field as the recipe location.
                if (isChecked) {
                    RecipesApp.modelRecipeDetails.setGpsLocation("yes");
                    if (!RecipesApp.modelRecipeDetails.getLattitude().isEmpty()) {
                        double lattitude = Double.parseDouble(RecipesApp.modelRecipeDetails.getLattitude());
                        double longitude = Double.parseDouble(RecipesApp.modelRecipeDetails.getLongitude());

                        String countryName = Utils.getCountryName(getContext(), lattitude, longitude);
                        if (countryName != null && !countryName.isEmpty())
                            etLocation.setText(countryName);
                    }
                } else {
                    RecipesApp.modelRecipeDetails.setGpsLocation("no");
                    etLocation.setText("");
                }

            }
        });
        // Drives filtering for the plain tag field through tagAdapter, separately from the token
        // view macTags.
        mAutoTags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trace: with no tags loaded and the flag false, the first character only sets the
                // flag. Every later keystroke shows the dropdown once the text reaches the view's
                // threshold, and filters tagAdapter if it exists.
                if (mAutoTags.getText().toString().length() > 0) {
                    if (dataSetTags.size() == 0 && !isTagDataBinded) {
                        isTagDataBinded = true;
                    } else {
                        if (mAutoTags.enoughToFilter()) {
                            mAutoTags.showDropDown();
                        }
                        if (tagAdapter != null) {
                            tagAdapter.getFilter().filter(s);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        // The name is prefilled whether or not edit mode is on, so a name already in the model
        // survives a new view.
        etRecipeName.setText(RecipesApp.modelRecipeDetails.getRecipeName());
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        adapter = new ImageAdapter(activity, images);
        pager.setAdapter(adapter);
        // The page indicator is bound only when there are two or more images; with zero or one
        // image, it stays unattached.
        if (images.size() > 1)
            indicator.setViewPager(pager);
        btnNext = (CustomButton) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // Edit mode restores every field from the model, adding the stored tags as tokens in
        // macTags as well as plain text in mAutoTags.
        if (RecipesApp.editEnabled) {
            etRecipeName.setText(RecipesApp.modelRecipeDetails.getRecipeName());
            etDescription.setText(RecipesApp.modelRecipeDetails.getRecipeDescription());
            mAutoTags.setText(RecipesApp.modelRecipeDetails.getTags());
            if (!RecipesApp.modelRecipeDetails.getTags().isEmpty()) {
                String tags = RecipesApp.modelRecipeDetails.getTags();
                // split does not trim, so each word is trimmed. A stored "Vegan, Quick" (the form
                // Next writes) gives the tokens "Vegan" and "Quick".
                if (tags.contains(",")) {
                    String[] words = tags.split(",");
                    for (String word : words) {
                        Person p = new Person(word.trim(), "");
                        macTags.addObject(p);
                    }
                } else {
                    Person p = new Person(tags, "");
                    macTags.addObject(p);
                }
            }
            // Any value other than "yes" unchecks the switch. getGpsLocation() must not be null.
            // setChecked runs the listener above when the state changes, so checking it here can
            // also overwrite the location field with a country name.
            if (RecipesApp.modelRecipeDetails.getGpsLocation().equals("yes")) {
                switchGPS.setChecked(true);
            } else {
                switchGPS.setChecked(false);
            }
        }
        // Both requests fire each time initialize runs, which includes each time the view is
        // rebuilt on return from the back stack.
        getCategories();
        getTags();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; this reference is what getCategories and
        // ImageAdapter use, and onAttach runs before onCreateView.
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnNext: {
                // Token names are joined with ", ". For example, tokens Vegan and Quick give
                // "Vegan, Quick", the form initialize later splits on commas; no tokens give "".
                List<Person> tagsList = macTags.getObjects();
                strTags = "";
                if (tagsList != null && tagsList.size() > 0) {
                    for (int i = 0; i < tagsList.size(); i++) {
                        if (i == tagsList.size() - 1) {
                            strTags = strTags + tagsList.get(i).getName();
                        } else {
                            strTags = strTags + tagsList.get(i).getName() + ", ";
                        }
                    }
                }
                strRecipeName = etRecipeName.getText().toString().trim();
                strRecipeDescription = etDescription.getText().toString().trim();
                // Checks run in order: category, then name, then description, and only the first
                // failure is reported. The category check runs only when categories loaded, where
                // -1 means nothing is selected.
                if (categoriesAdapter != null && categoriesAdapter.getSelectedCategoryId() == -1) {
                    showToast(getString(R.string.please_select_category));
                } else if (strRecipeName.isEmpty()) {
                    animateView(etRecipeName, getString(R.string.please_enter_recipe_name));

                } else if (strRecipeDescription.isEmpty()) {
                    animateView(etDescription, getString(R.string.please_enter_recipe_description));

                } else {
                    // Without a category adapter, the model keeps whatever category it already
                    // held.
                    if (categoriesAdapter != null) {
                        RecipesApp.modelRecipeDetails.setSelectedCategoryId(String.valueOf(categoriesAdapter.getSelectedCategoryId()));
                        RecipesApp.modelRecipeDetails.setSelectedCategory(String.valueOf(categoriesAdapter.getSelectedCategoryName()));
                    }
                    RecipesApp.modelRecipeDetails.setRecipeName(strRecipeName);
                    RecipesApp.modelRecipeDetails.setRecipeDescription(strRecipeDescription);
                    RecipesApp.modelRecipeDetails.setTags(strTags);
                    // Location is written only when the field is non-empty, so clearing the field
                    // leaves the model's earlier location in place.
                    if (etLocation.length() > 0) RecipesApp.modelRecipeDetails.setRecipeLocation(etLocation.getText().toString().trim());
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // Replace plus addToBackStack lets the system back action pop
                    // AddIngredientsFragment and bring this fragment back.
                    fragmentTransaction.replace(R.id.container, new AddIngredientsFragment(), null);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            }
        }
    }

    @Override
    public void requestStarted() {
        // Called when a request begins; the matching hideProgressDialog is in requestCompleted or
        // requestEndedWithError.
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Keys match the strings passed in getCategories and getTags; an unrecognised key only
        // hides the progress dialog.
        if (key.equals("api_get_recipe_categories")) {
            if (response != null) {
                CategoriesParser parser = new CategoriesParser(response);
                try {
                    listCategories = parser.parseData();
                    // The horizontal list and categoriesAdapter are created only for a non-empty
                    // result; otherwise categoriesAdapter stays null and Next skips the category
                    // check.
                    if (listCategories != null && listCategories.size() > 0) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        rvCategories.setLayoutManager(layoutManager);
                        categoriesAdapter = new CategoriesAdapter(getActivity(), listCategories);
                        rvCategories.setAdapter(categoriesAdapter);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (key.equals("api_get_tags")) {
            if (response != null) {
                try {
                    JSONObject objMain = new JSONObject(response);
                    // Tags are read only when the body's code field is 200; optInt gives 0 when it
                    // is missing, so that case adds nothing.
                    if (objMain.optInt("code") == 200) {
                        JSONArray tags = objMain.optJSONArray("tags");
                        for (int i = 0; i < tags.length(); i++) {
                            TagModel model = new TagModel();
                            // Each array element is stored through toString, so numbers or nested
                            // values become their text form.
                            model.setTagName(tags.get(i).toString());
                            dataSetTags.add(model);
                        }
                        // The Person array mirrors all of dataSetTags, including entries appended
                        // by earlier responses, with an empty second field.
                        Person[] persons = new Person[dataSetTags.size()];
                        for (int i = 0; i < dataSetTags.size(); i++) {
                            Person p = new Person(dataSetTags.get(i).getTagName(), "");
                            persons[i] = p;
                        }
                        // Items are shown with person_layout, reusing convertView when given and
                        // inflating a row only when it is null.
                        mAdapterForTagedEdittext = new FilteredArrayAdapter<Person>(getActivity(), R.layout.person_layout, persons) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                if (convertView == null) {
                                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    convertView = l.inflate(R.layout.person_layout, parent, false);
                                }

                                Person p = getItem(position);
                                ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
                                ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());

                                return convertView;
                            }

                            @Override
                            protected boolean keepObject(Person person, String mask) {
                                // Matching is a case-insensitive prefix test on either field. For
                                // example, mask "VE" keeps "Vegan"; since the second field here is
                                // "", a non-empty mask matches on the name alone.
                                mask = mask.toLowerCase();
                                return person.getName().toLowerCase().startsWith(mask) || person.getEmail().toLowerCase().startsWith(mask);
                            }
                        };
                        // tagAdapter serves the filtering in mAutoTags' watcher, while
                        // mAdapterForTagedEdittext is the suggestion source for the token view.
                        tagAdapter = new TagAdapter(getActivity(), dataSetTags);
                        macTags.setAdapter(mAdapterForTagedEdittext);
                        // With the Select style, tapping a token selects it rather than acting on
                        // it immediately.
                        macTags.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for both keys and also after a caught JSONException, since the catch blocks only
        // print the trace.
        hideProgressDialog();
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        // Clearing the flag makes the next keystroke in mAutoTags behave like the first one again,
        // while no tags have loaded.
        hideProgressDialog();
        isTagDataBinded = false;
    }

    /**
     * Requests tag suggestions with a single encoded parameter; the reply is handled under the key
     * "api_get_tags". Unlike getCategories, it passes getActivity() rather than the stored
     * activity.
     */
    public void getTags() {
        String url = Constants.BASE_URL + "recipe/tagsuggestion";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        params.put("encrypted_data", Constants.encode("0"));
        VolleyRequest.postRequest(getActivity(), url, params, headers, responseListener, "api_get_tags");
    }
}
