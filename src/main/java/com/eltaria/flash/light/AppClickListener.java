/*
 * Opens the web address of a tapped row in the MyAppsActivity list by launching a VIEW intent,
 * letting the system pick the app that handles it.
 */
package com.eltaria.flash.light;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class AppClickListener
        implements AdapterView.OnItemClickListener
{
    private MyAppsActivity activity;
    AppClickListener(final MyAppsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, int position, final long id) {

        // Reads the activity's items at click time, so position must index the same list the
        // adapter shows.
        Intent intent = new Intent(
                "android.intent.action.VIEW", Uri.parse(((ListEntry) this.activity.items
                .get(position)).getUrl()));
        this.activity.startActivity(intent);
    }
}
