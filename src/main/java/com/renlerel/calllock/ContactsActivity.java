package com.renlerel.calllock;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick contacts to lock or to block. The "type" extra chooses which stored list is
 * read and rewritten.
 */
public class ContactsActivity extends AppCompatActivity {
    Button searchButton;
    App app;
    private ContactListAdapter adapter;
    ListView contactList;
    ProgressBar progressBar;
    List<ContactItem> contacts;
    BlockDbAdapter database;
    ArrayList<String> selectedIds = new ArrayList<>();
    ArrayList<ContactItem> filteredContacts = new ArrayList<>();
    String searchQuery = "";
    MenuItem doneItem;
    EditText searchField;
    String listType;
    ContactLoader contactLoader;

    public ContactsActivity() {
        // contacts starts empty so the adapter has a list before the first load finishes.
        this.contacts = new ArrayList<>();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contact_list_fragment);
        this.app = App.getInstance();
        this.searchField = (EditText)this.findViewById(R.id.search);
        this.searchButton = (Button)this.findViewById(R.id.searchbtn);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank queries are ignored.
                if (ContactsActivity.this.searchField.getText().toString().trim().length() != 0) {
                    ContactsActivity.this.searchQuery = ContactsActivity.this.searchField.getText().toString().trim();
                    ContactsActivity.this.keepChecks();
                    new LoadContactsTask().execute();
                }
            }
        });
        // The button stays hidden because the text watcher already searches on every edit.
        this.searchButton.setVisibility(View.GONE);
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new load. Earlier loads keep running, and whichever finishes
                // last fills the list.
                ContactsActivity.this.searchQuery = ContactsActivity.this.searchField.getText().toString().trim();
                ContactsActivity.this.keepChecks();
                new LoadContactsTask().execute();
            }
        });
        // The "type" extra must be present, otherwise equals throws NullPointerException.
        this.listType = this.getIntent().getStringExtra("type");
        if (this.listType.equals("contacts")) {
            this.getSupportActionBar().setTitle(this.getString(R.string.select_contacts_to_lock));
        } else {
            this.getSupportActionBar().setTitle(this.getString(R.string.select_numbers_to_block));
        }

        this.database = new BlockDbAdapter(this);
        this.database.open();
        // Ids saved earlier for this list type, used to pre-check contacts in the loader. The
        // user's checks are kept in it across searches.
        this.selectedIds = this.database.getIds(this.listType);
        this.contactList = (ListView)this.findViewById(R.id.contact_list);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progress_wheel);
        this.adapter = new ContactListAdapter(this);
        this.adapter.setContacts(this.contacts);
        this.contactList.setAdapter(this.adapter);
        new LoadContactsTask().execute();
        RelativeLayout adLayoutBottom = (RelativeLayout)this.findViewById(R.id.banner_container);
        AdHelper adHelper = new AdHelper(this);
        adHelper.showBanner(adLayoutBottom, AdConfig.fbPlacementIdOne, AdConfig.adUnitIdTwo, false);
        adHelper.requestInterstitialAd(AdConfig.adUnitIdOne, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_contants, menu);
        this.doneItem = menu.findItem(R.id.done);
        // Done stays hidden until a load completes, so a half-loaded list cannot be saved. A load
        // can complete before the menu is made.
        this.doneItem.setVisible(this.progressBar.getVisibility() == View.GONE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.done:
                this.keepChecks();
                this.contacts = this.adapter.getContacts();
                // A search shows only part of the contacts, so the save starts from all of them.
                if (this.searchQuery.length() != 0) {
                    ContactLoader allContacts = new ContactLoader();
                    allContacts.loadContacts(this, this.selectedIds, "");
                    this.contacts = allContacts.getContacts();
                }
                // Saving clears the whole table and writes back only the checked contacts, so
                // unchecking a contact removes it.
                this.database.clearTable(this.listType);

                for(int i = 0; i < this.contacts.size(); ++i) {
                    if (this.contacts.get(i).isChecked()) {
                        this.database.insertContact(this.contacts.get(i), this.listType);
                    }
                }

                Toast.makeText(this.getApplicationContext(), this.getString(R.string.operation_completed), Toast.LENGTH_SHORT).show();
                this.onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes the checks of the list on screen into selectedIds, before a load replaces it.
     */
    void keepChecks() {
        for (ContactItem item : this.adapter.getContacts()) {
            this.selectedIds.remove(item.getId());
            if (item.isChecked()) {
                this.selectedIds.add(item.getId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.database.close();
        super.onDestroy();
    }

    private class LoadContactsTask extends AsyncTask<String, Void, String> {
        private LoadContactsTask() {
        }

        @Override
        protected void onPreExecute() {
            ContactsActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new loader on each run, filtered by the current query and marking the stored ids.
            ContactsActivity.this.contactLoader = new ContactLoader();
            ContactsActivity.this.contactLoader.loadContacts(ContactsActivity.this, ContactsActivity.this.selectedIds, ContactsActivity.this.searchQuery);
            ContactsActivity.this.filteredContacts = ContactsActivity.this.contactLoader.getContacts();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (ContactsActivity.this.filteredContacts == null) {
                new LoadContactsTask().execute();
            }

            // checked contacts first
            Collections.sort(ContactsActivity.this.filteredContacts, new Comparator<ContactItem>() {
                @Override
                @SuppressLint({"NewApi"})
                public int compare(ContactItem d1, ContactItem d2) {
                    // The arguments are swapped so checked contacts sort first. The sort is
                    // stable, so the loader's order is kept within each group.
                    boolean val1 = d2.isChecked();
                    boolean val2 = d1.isChecked();
                    // Both branches give the same order.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        return Boolean.compare(val1, val2);
                    } else if (val1 && !val2) {
                        return 1;
                    } else {
                        return !val1 && val2 ? -1 : 0;
                    }
                }
            });
            ContactsActivity.this.adapter.setContacts(ContactsActivity.this.filteredContacts);
            ContactsActivity.this.adapter.notifyDataSetChanged();
            ContactsActivity.this.progressBar.setVisibility(View.GONE);
            // Saving is possible once a load has completed; a menu made later shows Done then.
            if (ContactsActivity.this.doneItem != null) {
                ContactsActivity.this.doneItem.setVisible(true);
            }
        }
    }
}
