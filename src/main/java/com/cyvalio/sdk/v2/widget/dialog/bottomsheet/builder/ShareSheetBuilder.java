/*
 * Collects share items into row layouts keyed by row number. build then places the rows between a
 * title and a cancel button, in a dialog anchored at the bottom of the screen. Item clicks go to
 * one listener along with the dialog and the tapped view. Cancel dismisses the dialog before
 * calling its own listener.
 */
package com.cyvalio.sdk.v2.widget.dialog.bottomsheet.builder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.utils.ResourceUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * A bottom sheet of share items laid out in rows, with a cancel button under them.
 */
public class ShareSheetBuilder {
    public interface OnItemClickListener {
        void onClick(Dialog dialog, View itemView);
    }

    private final Activity activity;
    /**
     * A TreeMap, so rows are laid out in ascending row number whatever order the items were added
     * in: adding to row 2 and then row 0 still shows row 0 first.
     */
    private final Map<Integer, LinearLayout> rows = new TreeMap<>();
    private OnItemClickListener itemClickListener;
    private View.OnClickListener cancelClickListener;

    public ShareSheetBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareSheetBuilder setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public ShareSheetBuilder setOnCancelClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /** The item view carries tag as its Integer tag. */
    public ShareSheetBuilder addItem(int iconRes, String text, int tag, int row) {
        LinearLayout rowView = rows.get(row);
        // The first item for a row number creates that row, a horizontal LinearLayout by default,
        // and later items with the same number join it.
        if (rowView == null) {
            rowView = new LinearLayout(activity);
            rows.put(row, rowView);
        }
        LinearLayout item = new LinearLayout(activity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setTag(tag);
        int size = ResourceUtils.dp2px(activity, 48);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.DKGRAY);
        item.addView(label);
        // A width of 0 with weight 1 makes the items share the row equally: three items in one row
        // each get a third of it.
        rowView.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = ResourceUtils.dp2px(activity, 12);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(ResUtil.getStringId(activity, "mqaw_share_title"));
        title.setTextColor(Color.BLACK);
        title.setPadding(0, 0, 0, pad);
        root.addView(title);
        // Listeners are attached here, so only items added before build respond. The listener
        // field is read at click time, so setting a new listener after build still takes effect.
        for (LinearLayout row : rows.values()) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item click does not dismiss the dialog; the listener receives the
                        // dialog so it can do that itself.
                        if (itemClickListener != null) {
                            itemClickListener.onClick(dialog, v);
                        }
                    }
                });
            }
            // Each row view gets this root as its parent, so calling build a second time on the
            // same builder would try to re-parent the rows and fail.
            root.addView(row);
        }
        TextView cancel = new TextView(activity);
        cancel.setText(ResUtil.getStringId(activity, "mqaw_cancel"));
        cancel.setTextColor(Color.BLACK);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Bottom gravity with full width and wrapped height makes the dialog sit as a sheet along
        // the lower edge of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
