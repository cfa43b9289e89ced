/*
 * Hosts a tabbed screen: a ViewPager whose four pages are child fragments, and a TabLayout whose
 * tab titles come from the pager adapter's page titles. onCreateView inflates the layout, builds
 * and attaches the adapter through setupViewPager, and only then links the tabs to the pager, so
 * the adapter already exists when setupWithViewPager runs.
 */
package com.renmeza.tz.dalaliapp;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentHouseActivity extends Fragment {
    private List<HouseInformation> data = Collections.emptyList();
    private AdapterHouse landLordAdapter;
    private RecyclerView recyclerView;
    private TextView textViewCount;
    private ProgressBar progressBar;
    private String user_id = "0";
    private String house_id = "0";
    private  String sold = "0";
    private FloatingActionButton float_button;
    private String DELETE_STATUS = "0";
    private TextView textViewOrder, textViewDeleted, textViewTotalUpload;
    private ImageView imageViewRefresh;
    private Toolbar toolbar;
    //header
    private TextView usernameTextView;
    private TextView phoneNumberTextView;
    private TextView textViewAddress;
    private TextView textViewPending;
    private TextView textViewLogout;
    private TextView textViewRented;
    private String username;
    private ProgressBar recyclerProgressBar;
    private  ImageView btnAddPost;
    private ImageView ProfileImage;
    private Uri url;
    private final int PICK_IMAGE_GALLEY = 2;
    private Uri imageUri;
    private String encode_image_string = "null";
    private int adapter_position;
    private TabLayout tabLayout;
    private  ViewPager viewPager;
    CharSequence Option[] ;
    View view;
    public FragmentHouseActivity() {
        Option = new CharSequence[]{"Choose Photo", "Cancel"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_fragment_house, container, false);
        view.setBackgroundColor(Color.WHITE);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every page attached once created, so switching tabs
        // does not destroy and recreate them.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        recyclerView = (RecyclerView) view.findViewById(R.id.profile_recyler_view_posts);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
        textViewCount = (TextView)view.findViewById(R.id.text_view_matokeo);
        imageViewRefresh = (ImageView)view.findViewById(R.id.image_view_refresh);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return view;

    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                getActivity();
                break;

            default:
                break;
        }
        return true;
    }



    private void setupViewPager(ViewPager viewPager) {
        // The pager adapter is built once per view creation; the pages are this fragment's children.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FragmentAvailableHouse(), getString(R.string.tab1_title));
        adapter.addFragment(new TwoFragment(), getString(R.string.tab2_title));
        adapter.addFragment(new FragmentManage(), getString(R.string.tab3_title));
        adapter.addFragment(new FragmentRequest(), getString(R.string.tab5_title));
        viewPager.setAdapter(adapter);


    }

    /**
     * Replaced by a new adapter each time setupViewPager runs, which is once per view creation.
     */
    ViewPagerAdapter adapter;


    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * in one matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance built in setupViewPager instead of creating one.
            // FragmentPagerAdapter asks for an item only when that page is not yet in the child
            // FragmentManager.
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
            // Uses the same index as getItem, so tab i shows the title added with fragment i.
            return mFragmentTitleList.get(position);
        }
    }
}
