/*
 * Backs the list with an ArrayAdapter over a copy of R.array.regions, and each keystroke in the
 * search field becomes a filter request on that adapter. A tap reads the item from the adapter's
 * current filtered contents, so the returned name is the row the user saw. The up arrow closes the
 * screen without setting a result.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Region picker: the names of R.array.regions, filtered by the text typed. A tap returns RESULT_OK
 * with the region name as String extra "result".
 */
public class SearchRegionsActivity extends AppCompatActivity {

    /**
     * Shared by the click listener, which reads the filtered items, and the text watcher, which
     * filters them.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_regions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_regions);
        toolbar.setTitle(getString(R.string.choose_region));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so getSupportActionBar returns the toolbar
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.regions))));
        ListView listView = (ListView) findViewById(R.id.list_view_regions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItem indexes the filtered list; after the user types "salaam", position 0 is
                // the first match, not the first region in the array.
                intent.putExtra("result", adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        EditText editTextSearch = (EditText) findViewById(R.id.edit_text_search_region);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter runs off the UI thread and matches, ignoring case, any
                // name whose start or any word's start begins with the text, so "salaam" matches
                // "Dar es Salaam"; empty text brings back the whole list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No setResult call happens on this path, so the caller receives RESULT_CANCELED and no
        // "result" extra.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
