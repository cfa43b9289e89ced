/*
 * Hosts house-post and plot-post tabs in a ViewPager linked to a TabLayout, and while in the
 * foreground shows pushed notices as a Snackbar. onResume registers a local broadcast receiver for
 * the "pust_notification" action, and onPause unregisters it. For each notice the receiver builds
 * a Snackbar with a custom view showing an image and a message. Its next button opens the activity
 * class named in the intent and passes the intent's JSON, parsed as plot or house data. The static
 * isAppRunning flag is true from onCreate until onDestroy.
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

public class DalaliMainMyPostsActivity extends AbstractActivity {

    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    LinearLayout ToastLayout;
    String TAG;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Static, so every instance of this activity shares it and other classes can read it without
     * an instance.
     */
    public static boolean isAppRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_post));
        setSupportActionBar(toolbar);
        isAppRunning = true;
        // TAG is set after the action-bar call inside the try, so if that call throws, TAG stays
        // null for the log in onPause.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TAG = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToastLayout = (LinearLayout) findViewById(R.id.linearLayout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 with only two pages keeps both tab fragments alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DalaliFragmentPostsHouse(), getString(R.string.tab1_house));
        adapter.addFragment(new DalaliFragmentPostsPlot(), getString(R.string.tab2_plot));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in parallel lists, and addFragment appends to both so index i
     * matches in each. All pages must be added before the adapter is set on the ViewPager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when the
            // manager has no fragment at that position yet.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen, and returning true marks the event as
                // handled.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Picasso loads the image asynchronously and shows the default profile image while loading and
     * on failure. It scales the image to 50 by 50 pixels with a center crop and draws it through
     * CircleTransform. The caller ignores the returned view.
     */
    private ImageView setImage(ImageView imageView, String url) {
        Picasso.with(imageView.getContext())
                .load(Uri.parse(url))
                .placeholder(R.mipmap.profile_image_landlord_xxhdpi)
                .transform(new CircleTransform())
                .error(R.mipmap.profile_image_landlord_xxhdpi)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);
        return imageView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is made on each resume and stored in mBroadcastReceiver, so onPause can
        // unregister that exact instance. The two calls must stay paired, or a receiver would stay
        // registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, final Intent outerIntent) {
                        if (outerIntent.getAction().equals("pust_notification")) {
                            // The same JSON extra is parsed as both types here, and the click
                            // handler picks one later. If the extra is missing, Gson gives null.
                            final HouseInformation information = new Gson().fromJson(outerIntent.getStringExtra("object"), HouseInformation.class);
                            final PlotInformation information_plot = new Gson().fromJson(outerIntent.getStringExtra("object"), PlotInformation.class);
                            // LENGTH_INDEFINITE keeps the bar up until next is tapped.
                            final Snackbar snackbar = Snackbar.make(ToastLayout, "", Snackbar.LENGTH_INDEFINITE);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DalaliMainMyPostsActivity.this, R.color.near_white));

                            // Get the Snackbar's layout view
                            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                            // Hide the text
                            TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
                            // INVISIBLE rather than GONE, so the empty default text still takes up
                            // its space in the layout.
                            textView.setVisibility(View.INVISIBLE);

                            // Inflate our custom view
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View snackView = inflater.inflate(R.layout.my_snackbar, null);

                            // Configure the view
                            ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
                            TextView next = (TextView) snackView.findViewById(R.id.next);
                            String url = outerIntent.getStringExtra("image-url");
                            if (url != null) setImage(imageView, url);
                            TextView textViewTop = (TextView) snackView.findViewById(R.id.text);

                            textViewTop.setText(outerIntent.getStringExtra("message"));
                            textViewTop.setTextColor(ContextCompat.getColor(DalaliMainMyPostsActivity.this, R.color.colorPrimary));

                            Class myActivity = null;
                            String className = outerIntent.getStringExtra("activity_type");
                            try {
                                // The class is looked up by name under the app package:
                                // activity_type "X" gives getPackageName() + ".X". A missing extra
                                // gives a name ending in ".null", the lookup fails, myActivity
                                // stays null, and next only dismisses. If only newInstance throws,
                                // myActivity is already set and is still used.
                                myActivity = Class.forName(getPackageName() + "." + className);
                                Activity activity = (Activity) myActivity.newInstance();
                                Log.e("myActivity", myActivity.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.e("service", String.valueOf(outerIntent.getStringExtra("service")));

                            // Copied to a final local because the anonymous listener cannot
                            // capture myActivity, which is reassigned inside the try.
                            final Class finalMyClass = myActivity;
                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalMyClass == null) {
                                        snackbar.dismiss();
                                        return;
                                    }
                                    Intent intent = new Intent(DalaliMainMyPostsActivity.this, finalMyClass);
                                    // A service of "Kiwanja" sends the plot data; any other value,
                                    // including none, sends the house data.
                                    if ("Kiwanja".equals(outerIntent.getStringExtra("service"))) {
                                        intent.putExtra("object", information_plot);
                                    } else {
                                        intent.putExtra("object", information);
                                    }
                                    startActivity(intent);
                                    snackbar.dismiss();
                                }
                            });

                            // Add our custom view to the Snackbar's layout
                            layout.setPadding(0, 0, 0, 0);
                            // Index 0 puts the custom view ahead of the Snackbar's own children,
                            // and the padding is cleared so the view fills the bar.
                            layout.addView(snackView, 0);
                            // Show the Snackbar
                            snackbar.show();
                        }
                    }
                }, new IntentFilter("pust_notification")
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver made in onResume, so no Snackbar is built while this screen is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        Log.e(TAG, "Unregister Broadcast");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }
}
