/*
 * Shows a tenants screen whose row, add button and menu icon are fixed views in the layout rather
 * than a data-bound list. Tapping the row opens TenantsProfileActivity, the floating button opens
 * AddTenatsActivity, the dots icon shows TenantsListDialog, and the up arrow closes the screen.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ListOfTenantsActivity extends AppCompatActivity {
    LinearLayout linearLayout;
    FloatingActionButton floatingActionButton;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_tenants);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // To remove insets
        toolbar.setContentInsetsAbsolute(0,0);
        //Home Button
        try {

            // Inside a try so a missing action bar only prints a stack trace instead of stopping
            // the setup below.
            getSupportActionBar().setTitle(getString(R.string.tenants));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These views are looked up in the activity's own layout, so the row is a single fixed
        // item.
        linearLayout=findViewById(R.id.row_item);
        floatingActionButton=findViewById(R.id.floatingActionButton);
        imageView=findViewById(R.id.more_dots_icons);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListOfTenantsActivity.this,TenantsProfileActivity.class));
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListOfTenantsActivity.this,AddTenatsActivity.class));
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TenantsListDialog dialog = new TenantsListDialog();
                // Passes position 0 and a null list, so the dialog receives no tenant data.
                dialog.setContext(ListOfTenantsActivity.this,0,null);
                dialog.show(getSupportFragmentManager(), "shareDialog");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //----Home-----
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The up arrow finishes the activity and returns to the one that started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
