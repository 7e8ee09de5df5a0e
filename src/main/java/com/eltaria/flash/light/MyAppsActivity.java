/*
 * Screen that lists seven other apps through MemoryListAdapter; each is a ListEntry with a title,
 * a short description and a store link, and clicks go to AppClickListener. The list view and click
 * listener are set once in onCreate, while the entries and adapter are rebuilt in every onStart.
 */
package com.eltaria.flash.light;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

public class MyAppsActivity extends AppCompatActivity
{
    private MemoryListAdapter adapter;
    private ListView     appList;
    /**
     * Raw list shared with the adapter; it is cleared and refilled on each onStart.
     */
    ArrayList items;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        appList =  (ListView) findViewById(R.id.listv1);
        items = new  ArrayList();

        appList.setOnItemClickListener(new AppClickListener(this));
    }
    @Override
    public void onStart()
    {
        super.onStart();

        ListEntry entry = new ListEntry("Flashlight", " Simple & bright flashlight");
        entry.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.flashlight&hl=en");

        ListEntry entry2 = new ListEntry("Digital Clock", " Digital clock wallpaper with custom settings");
        entry2.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.diclockwallpaper&hl=en");

        ListEntry entry3 = new ListEntry("Night Mode", "Save battery & reduce blue light");

        entry3.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.nightmode&hl=en");

        ListEntry entry4 = new ListEntry("App Lock", "Easy to protect your apps and secret");
        entry4.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.applock&hl=en");

        ListEntry entry5 = new ListEntry("Screenshot", "Easy to capture screen by shaking");
        entry5.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.screenshot&hl=en");

        ListEntry entry6 = new ListEntry("Sound Mute", "Mute device's sounds and more");
        entry6.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.asoundsmute&hl=en");

        ListEntry entry7 = new ListEntry("Compass", "Accurate compass with Google Map");
        entry7.setUrl("https://play.google.com/store/apps/details?id=com.example.apps.compass&hl=en");

        // Clearing first keeps the list from growing each time the activity comes back to the
        // foreground. The add order, not the declaration order, sets what is shown: entry7 comes
        // first, and entry5 precedes entry4.
        items.clear();
        items.add(entry7);
        items.add(entry);
        items.add(entry2);
        items.add(entry3);
        items.add(entry5);
        items.add(entry4);
        items.add(entry6);

        // A new adapter is built on each start with the row layout and the id of the text view it
        // fills.
        adapter = new MemoryListAdapter(this, R.layout.mem_list_layout, R.id.txt_name, items);
        appList.setAdapter(adapter);
    }
}
