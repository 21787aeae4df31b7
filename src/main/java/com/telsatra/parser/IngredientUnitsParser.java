/*
 * Builds the list of ingredient units from a response's "Unit" array, each UnitsModel holding a
 * name and its own new list of quantity options as strings.
 */
package com.telsatra.parser;

import com.telsatra.model.UnitsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientUnitsParser {
	String response;
	ArrayList<UnitsModel> listUnits;
	ArrayList<String> listQuantity;
	UnitsModel model;
	public IngredientUnitsParser(String response)
	{
		this.response = response;
		listUnits = new ArrayList<UnitsModel>();
		
	}
	/**
	 * Checks no "code" field and catches JSONException itself: a malformed response prints a stack
	 * trace and returns whatever units were added before the failure, possibly none.
	 */
	public ArrayList<UnitsModel> parseData()
	{
		try {
			JSONObject objMain = new JSONObject(response);
			JSONArray arrUnits = objMain.optJSONArray("Unit");
			for (int i = 0; i < arrUnits.length(); i++) {
				model = new UnitsModel();
				JSONObject tempObj = arrUnits.optJSONObject(i);
				model.setName(tempObj.optString("name"));
				JSONArray arrQuantitiy = tempObj.optJSONArray("quantity");
				listQuantity = new ArrayList<String>();
				for (int j = 0; j < arrQuantitiy.length(); j++) {
					listQuantity.add(arrQuantitiy.get(j).toString());
					}
				model.setQuantities(listQuantity);
				listUnits.add(model);
			}
		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listUnits;
	}
}
