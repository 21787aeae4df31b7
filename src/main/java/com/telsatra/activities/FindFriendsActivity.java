/*
 * Shows friend-finding tabs as a ViewPager linked to a PagerSlidingTabStrip, with pages supplied
 * by FindFriendsPagerAdapter. The FROM_SCREEN extra picks the toolbar mode. "complete_profile"
 * hides back and shows a skip action, which opens MainActivity and finishes this screen. Any other
 * value shows back, which uses the normal back behaviour.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.adapter.FindFriendsPagerAdapter;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.widgets.CustomTextView;

public class FindFriendsActivity extends BaseActivity implements View.OnClickListener {
  private ViewPager pager;
  View rootView;
  PagerSlidingTabStrip tabs;
  Toolbar toolbar;
  ImageView ivBack;
  CustomTextView tvTitle, tvSkip;
  FindFriendsPagerAdapter adapter;
  /**
   * Stays empty when the intent has no extras.
   */
  String from = "";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.fragment_find_friends);
    if (getIntent().getExtras() != null) {
      from = getIntent().getStringExtra(Constants.FROM_SCREEN);
    }
    initialize();
    setUpToolbar();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  private void initialize() {
    pager = (ViewPager) findViewById(R.id.pager);
    tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    adapter = new FindFriendsPagerAdapter(getSupportFragmentManager());

    pager.setAdapter(adapter);
    // Keeps two pages on each side of the current one alive, so switching tabs does not recreate
    // their fragments.
    pager.setOffscreenPageLimit(2);

    tabs.setShouldExpand(false);

    final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        getResources().getDimension(R.dimen._8sdp), getResources().getDisplayMetrics());
    // getDimension returns pixels, and the value is cast to int for the strip's text size.
    tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
    tabs.setAllCaps(false);
    tabs.setIndicatorColorResource(R.drawable.tab_indicator_home);
    // A transparent underline leaves only the indicator drawable under the selected tab.
    tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
    tabs.setViewPager(pager);
  }

  public void setUpToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tvSkip = (CustomTextView) toolbar.findViewById(R.id.tvActionRight);
    tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    tvTitle.setText("Find Friends");
    tvTitle.setVisibility(View.VISIBLE);
    // In the complete_profile flow, back is INVISIBLE rather than GONE, so the title keeps its
    // position while only skip responds.
    if (from.equals("complete_profile")) {
      ivBack.setVisibility(View.INVISIBLE);
      tvSkip.setVisibility(View.VISIBLE);
      tvSkip.setOnClickListener(this);
    } else {
      ivBack.setVisibility(View.VISIBLE);
      tvSkip.setVisibility(View.INVISIBLE);
      ivBack.setOnClickListener(this);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivBack:
        onBackPressed();
        break;
      case R.id.tvActionRight:
        // Skip from profile completion plays animScaleDown, opens MainActivity and finishes, so
        // back cannot return to this screen.
        if (from.equals("complete_profile")) {
          v.startAnimation(animScaleDown);
          Intent intent = new Intent(this, MainActivity.class);
          startActivity(intent);
          finish();
        }else {
          onBackPressed();
        }
        break;
      default:
        break;
    }
  }
}
