/*
 * Builds the menu entries for a settings list, where each entry is a SettingModel with a name and
 * a drawable resource id. getData fills seven fixed entries into dataSet, logs the list and
 * returns dataSet itself rather than a copy.
 */
package com.telsatra.model;

import android.util.Log;

import com.telsatra.R;

import java.util.ArrayList;

public class SettingModel {
	private String settingId;
	private String settingName;
	private int settingImage;
	/**
	 * dataSet belongs to the instance and is never cleared, so each getData call appends seven
	 * more entries; a second call on the same object returns fourteen.
	 */
	ArrayList<SettingModel>dataSet =new ArrayList<>();
	/**
	 * The array has exactly seven slots, matching the seven entries getData writes at indexes 0 to
	 * 6, so adding an entry needs a larger array.
	 */
	private SettingModel settingModel[]=new SettingModel[7];
		
	public String getSettingId() {
		return settingId;
	}
	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}
	
	public String getSettingName() {
		return settingName;
	}
	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}
		
	public int getSettingImage() {
		return settingImage;
	}
	public void setSettingImage(int settingImage) {
		this.settingImage = settingImage;
	}
	
	public ArrayList<SettingModel> getData() {
	
	
		// Each entry gets a name and an icon but no settingId, which stays null.
		settingModel[0] = new SettingModel();
		settingModel[0].setSettingName("Personal Info");
		settingModel[0].setSettingImage(R.drawable.ic_user_grey);
		dataSet.add(settingModel[0]);
		
		settingModel[1] = new SettingModel();
		settingModel[1].setSettingName("App Setting");
		settingModel[1].setSettingImage(R.drawable.ic_settings_grey);
		dataSet.add(settingModel[1]);
		
		settingModel[2] = new SettingModel();
		settingModel[2].setSettingName("Share Setting");
		settingModel[2].setSettingImage(R.drawable.ic_share_grey);
		dataSet.add(settingModel[2]);
		
		settingModel[3] = new SettingModel();
		settingModel[3].setSettingName("Testy Recipes");
		settingModel[3].setSettingImage(R.drawable.ic_heart_grey_small);		
		dataSet.add(settingModel[3]);
		
		settingModel[4] = new SettingModel();
		settingModel[4].setSettingName("Change Password");
		settingModel[4].setSettingImage(R.drawable.ic_key_grey);
		dataSet.add(settingModel[4]);
		
		settingModel[5] = new SettingModel();
		settingModel[5].setSettingName("reach Us");
		settingModel[5].setSettingImage(R.drawable.ic_email_grey);
		dataSet.add(settingModel[5]);
		
		settingModel[6] = new SettingModel();
		settingModel[6].setSettingName("Sign Out");
		settingModel[6].setSettingImage(R.drawable.ic_off_grey);
		dataSet.add(settingModel[6]);

        Log.d("DATASET",dataSet.toString());
		
		return dataSet;
	}
}
