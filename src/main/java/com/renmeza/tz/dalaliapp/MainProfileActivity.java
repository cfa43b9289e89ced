package com.renmeza.tz.dalaliapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The dalali's own posts in two tabs: houses (FragmentHouseActivity) and plots
 * (FragmentAvailablePlots). Takes no extras; posting screens open it as the only screen of a task.
 */
public class MainProfileActivity extends AbstractActivity {

    private PushSnackbarReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        MainOrderActivity.ViewPagerAdapter adapter = new MainOrderActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentHouseActivity(), getString(R.string.tab1_house));
        adapter.addFragment(new FragmentAvailablePlots(), getString(R.string.tab2_plot));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        pushReceiver = new PushSnackbarReceiver(this, findViewById(R.id.linearLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Alone in its task (after posting), up leads home; MainActivity routes by the cached ids.
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pushReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pushReceiver.unregister();
    }
}
