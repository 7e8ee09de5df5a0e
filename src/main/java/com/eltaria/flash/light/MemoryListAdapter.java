/*
 * Fills list rows from ListEntry objects, reusing each row's ViewHolder through the view tag and
 * turning short numeric statuses into labels. The adapter keeps the caller's list itself, not a
 * copy, so its size and contents are read live on each call.
 */
package com.eltaria.flash.light;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class MemoryListAdapter
        extends ArrayAdapter
{
    private View convertView;
    private LayoutInflater inflater;
    private ArrayList items;
    private int layoutId = R.layout.mem_list_layout;
    /**
     * Indexed by a numeric status: "0" is Unreliable through "3" High.
     */
    private String[] statusLabels = { "Unreliable", "Low", "Medium", "High" };

    public MemoryListAdapter(final Context context, int resource, int textViewResourceId, final ArrayList<ListEntry> list)
    {
        // The resource and textViewResourceId arguments are not used; the fixed row layout and
        // name view are passed instead.
        super(context, R.layout.mem_list_layout, R.id.txt_name, list);
        items = list;
        inflater = ((LayoutInflater)context.getSystemService( "layout_inflater"));
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so a recycled view only comes back to the row it was
        // built for; positions must stay below getViewTypeCount's 500.
        return position;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup viewgroup)
    {
        this.convertView = convertView;
        ViewHolder localViewHolder;
        try
        {

            if (this.convertView == null) {
                localViewHolder = new ViewHolder();
                this.convertView = this.inflater.inflate(layoutId, viewgroup, false);
                localViewHolder.nameView = ((TextView)this.convertView.findViewById(R.id.txt_name));
                localViewHolder.statusView = ((TextView)this.convertView.findViewById(R.id.txt_status));
                this.convertView.setTag(localViewHolder);
            }
            else
            {
                localViewHolder = (ViewHolder)this.convertView.getTag();

            }

            final ListEntry listentry = (ListEntry)this.items.get( position);
            localViewHolder.nameView.setText(listentry.getName());
            // Statuses shorter than five characters are parsed as an index: "2" shows Medium,
            // while "Available" is shown as is.
            if (listentry.getStatus().length() < 5)
            {
                localViewHolder.statusView.setText(this.statusLabels[Integer.parseInt(listentry.getStatus())]);

            }
            else
            {
                localViewHolder.statusView.setText(listentry.getStatus());
            }

        }
        catch (Exception e)
        { }


        return this.convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 500;
    }
}
