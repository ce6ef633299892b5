package com.renlerel.calllock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Shows the log of blocked calls from the block database and opens a contact when its row is
 * tapped.
 */
public class BlockListActivity extends AppCompatActivity {
    ListView listView;
    private BlockedListAdapter adapter;
    ArrayList<BlockedContact> blockedContacts = new ArrayList<>();
    BlockDbAdapter database;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_block_list);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(this.getString(R.string.blocked_list));
        this.database = new BlockDbAdapter(this);
        this.database.open();
        this.blockedContacts = this.database.getBlockLog();
        // An empty log still shows the list screen, with only a short toast added.
        if (this.blockedContacts.size() == 0) {
            Toast.makeText(this.getApplicationContext(), "No Call is Blocked.", Toast.LENGTH_SHORT).show();
        }

        this.listView = (ListView)this.findViewById(R.id.contact_list);
        // The adapter shares this activity's open database instance.
        this.adapter = new BlockedListAdapter(this, this.blockedContacts, this.database);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    BlockedContact item = BlockListActivity.this.adapter.getItem(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds the contact URI by appending the caller's contact id (cid). If the
                    // activity cannot be started, the failure is only logged.
                    intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, item.getContactId()));
                    BlockListActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        RelativeLayout adLayoutBottom = (RelativeLayout)this.findViewById(R.id.banner_container);
        AdHelper adHelper = new AdHelper(this);
        // A banner fills the bottom container and an interstitial is requested at the same time.
        adHelper.showBanner(adLayoutBottom, AdConfig.fbPlacementIdOne, AdConfig.adUnitIdTwo, false);
        adHelper.requestInterstitialAd(AdConfig.adUnitIdOne, false);
    }

    @Override
    protected void onDestroy() {
        this.database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
