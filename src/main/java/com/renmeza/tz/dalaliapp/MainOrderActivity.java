package com.renmeza.tz.dalaliapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The dalali's home: two tabs with the clients' house and plot orders to answer. A visitor without
 * a user id is sent to LoginActivity. The push extra "new_plot_order_from_noti_tray" opens the plot
 * tab. The options menu leads to the dalali's other screens and to log out.
 */
public class MainOrderActivity extends AbstractActivity {

	/** Read by MyFirebaseMessagingService2: true from onCreate to onDestroy. */
	public static boolean isAppRunning;
	private CacheUserProfile cache;
	private PushSnackbarReceiver pushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cache = new CacheUserProfile(this);
		try {
			if (Integer.parseInt(cache.getUser_id()) < 1) {
				Toast.makeText(this, getString(R.string.prompt_login), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			finish();
			return;
		}

		setContentView(R.layout.activity_pager_order);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.orders_from_clients));
		setSupportActionBar(toolbar);
		isAppRunning = true;

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOffscreenPageLimit(2);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new FragmentOrderHouse(), getString(R.string.tab1_house));
		adapter.addFragment(new FragmentOrderPlot(), getString(R.string.tab2_plot));
		viewPager.setAdapter(adapter);
		if (getIntent().hasExtra("new_plot_order_from_noti_tray")) {
			viewPager.setCurrentItem(1);
		}

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		pushReceiver = new PushSnackbarReceiver(this, findViewById(R.id.linearLayout));
	}

	/** Fragments and their tab titles, in insertion order. */
	static class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		ViewPagerAdapter(FragmentManager manager) {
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

		void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main_order, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_new:
				startActivity(new Intent(this, MainRecentPostsActivity.class));
				return true;
			case R.id.action_add:
				startActivity(new Intent(this, AddLocationActivity.class));
				return true;
			case R.id.action_profile:
				startActivity(new Intent(this, MainProfileActivity.class));
				return true;
			case R.id.action_account:
				startActivity(new Intent(this, ProfileActivity.class));
				return true;
			case R.id.action_my_posts:
				startActivity(new Intent(this, DalaliMainMyPostsActivity.class));
				return true;
			case R.id.action_my_offers:
				startActivity(new Intent(this, DalaliMainOfferActivity.class));
				return true;
			case R.id.action_logout:
				confirmationDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void confirmationDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.logout_confirmation));
		alertDialog.setNegativeButton(R.string.no, null);
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Logout();
			}
		});
		alertDialog.create().show();
	}

	/** As MainActivity's Logout: both ids back to "0", then StartActivity as the only screen. */
	private void Logout() {
		cache.setUser_id("0");
		cache.setClient_id("0");
		cache.setImg_local("0");
		cache.setImage_id("0");
		cache.setUsername("");
		cache.setHouse_address("");
		cache.setPhonenumber("");
		Intent intent = new Intent(this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// null when onCreate sent a visitor to LoginActivity
		if (pushReceiver != null) {
			pushReceiver.register();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pushReceiver != null) {
			pushReceiver.unregister();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAppRunning = false;
	}
}
