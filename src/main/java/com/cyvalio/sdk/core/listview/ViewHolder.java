/*
 * Public references to one row's views, filled once and reused on each rebind.
 */
package com.cyvalio.sdk.core.listview;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
    public LinearLayout contentLayout;
    public TextView titleView;
    public ImageView iconView;
}
