/*
 * Holds one row's name and status views, stored in the row's tag.
 */
package com.eltaria.flash.light;

import android.widget.TextView;

final class ViewHolder {
    public TextView nameView;
    public TextView statusView;
}
