/*
 * Shows the user's orders in two swipeable tabs, one for houses and one for plots, under a toolbar
 * whose up button closes the screen. While the activity is resumed, it listens for local
 * broadcasts with the action "pust_notification". Each broadcast becomes a Snackbar built from a
 * custom layout with a message, an optional round image and a "next" view. The next view opens the
 * activity named in the broadcast and passes it a house or plot object decoded from the same JSON
 * extra. onResume creates and registers the receiver, and onPause unregisters it, so the two calls
 * must stay paired.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyMainOrderActivity extends AbstractActivity  {
	private ViewPager viewPager;
	Toolbar toolbar;
	String TAG;

	/**
	 * Set true in onCreate and false in onDestroy; being static, it is shared by every instance,
	 * so whichever instance calls last decides the value.
	 */
	public static boolean isAppRunning;
	private TabLayout tabLayout;
	/**
	 * Replaced by a new receiver on every onResume; onPause unregisters whichever receiver is
	 * current.
	 */
	BroadcastReceiver mBroadcastReceiver;
	/**
	 * Anchor view that every notification Snackbar is attached to.
	 */
	LinearLayout ToastLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager_order);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.my_orders));
		setSupportActionBar(toolbar);
		isAppRunning = true;
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			// TAG holds the simple name of this activity; if a line above throws, TAG stays null
			// and is later used as the log tag in onPause.
			TAG = getClass().getSimpleName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToastLayout = (LinearLayout) findViewById(R.id.linearLayout);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With only two pages, a limit of 2 keeps both tab fragments alive while the user swipes
		// between them.
		viewPager.setOffscreenPageLimit(2);
		setupViewPager(viewPager);

		// Runs after setupViewPager so the tabs are built from the adapter's two fragments and
		// titles.
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		// The order of addFragment calls fixes tab order: house at position 0, plot at position 1.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new MyFragmentOrderHouse(), getString(R.string.tab1_house));
		adapter.addFragment(new MyFragmentOrderPlot(), getString(R.string.tab2_plot));
		viewPager.setAdapter(adapter);
	}

	/**
	 * Two parallel lists that addFragment keeps the same length, so index i gives both the
	 * fragment and its tab title.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Picasso loads the URL into the view at 50x50, center-cropped and passed through
	 * CircleTransform; the landlord image shows while loading and again on error.
	 */
	private ImageView setImage(ImageView imageView, String url) {
		Picasso.with(imageView.getContext()).load(Uri.parse(url)).
				placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform()).
				error(R.mipmap.profile_image_landlord_xxhdpi).resize(50, 50).centerCrop().into(imageView);
		return imageView;
	}
	@Override
	protected void onResume() {
		super.onResume();
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("pust_notification")) {
						// The same "object" JSON is decoded twice, once as a house and once as a
						// plot; the "service" extra later picks which one is sent.
						final HouseInformation houseInformation = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
						final PlotInformation plotInformation = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);

						// Empty text and indefinite length, so the Snackbar stays until the next
						// view dismisses it.
						final Snackbar customSnack = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
						customSnack.getView().setBackgroundColor(ContextCompat.getColor(MyMainOrderActivity.this, R.color.near_white));

						Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) customSnack.getView();

						TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
						// Hides the built-in text so only the inflated custom view shows.
						textView.setVisibility(View.INVISIBLE);

						final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View snackView = inflater.inflate(R.layout.my_snackbar, null);
						ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
						TextView textViewNext = (TextView) snackView.findViewById(R.id.next);
						String imageUrl = intent.getStringExtra("image-url");
						// Without an "image-url" extra, the image view keeps whatever the layout
						// gives it.
						if (imageUrl != null) {
							setImage(imageView, imageUrl);
						}

						TextView textViewTop = (TextView)snackView.findViewById(R.id.text);
						textViewTop.setText(intent.getStringExtra("message"));
						textViewTop.setTextColor(ContextCompat.getColor(MyMainOrderActivity.this, R.color.colorPrimary));
						Class myActivity = null;
						String activity_name = intent.getStringExtra("activity_type");
						// If forName throws, myActivity stays null and tapping next only dismisses
						// the Snackbar; if only newInstance throws, the found class is kept.
						try {
							// Resolve the target activity named in the notification
							myActivity = Class.forName(getPackageName() + "."+activity_name);
							Activity myRealActivity = (Activity) myActivity.newInstance();

							Log.e("myActivity", myActivity.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A broadcast without a "service" extra is logged as "null".
						Log.e("service", String.valueOf(intent.getStringExtra("service")));

						// A final copy is needed so the anonymous click listener below can capture
						// the resolved class.
						final Class finalMyActivity = myActivity;
						textViewNext.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (finalMyActivity == null) {
									customSnack.dismiss();
									return;
								}
								Intent detailIntent = new Intent(MyMainOrderActivity.this, finalMyActivity);
								// "Kiwanja" sends the plot object; any other value, or a missing
								// extra, sends the house object.
								if("Kiwanja".equals(intent.getStringExtra("service"))){
									detailIntent.putExtra("object", plotInformation);
								}else{
									detailIntent.putExtra("object", houseInformation);
								}
								startActivity(detailIntent);
								customSnack.dismiss();
							}
						});

						layout.setPadding(0,0,0,0);
						// Index 0 puts the custom view before the hidden default text inside the
						// Snackbar layout.
						layout.addView(snackView, 0);
						customSnack.show();
					}
				}
			};
			// The filter action matches the string checked in onReceive, so only these broadcasts
			// arrive.
			LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("pust_notification"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		Log.e(TAG,"Unregister Broadcast");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAppRunning = false;
	}
}
