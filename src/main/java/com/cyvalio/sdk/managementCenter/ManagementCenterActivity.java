/*
 * Builds the management screen from a layout and puts a GiftBagView in its content area. Refresh
 * reloads the gift bags and close finishes the activity. The activity passes itself to the view as
 * its ViewHost; the two host methods toggle the title bar and the leading menu items.
 */
package com.cyvalio.sdk.managementCenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.v.ViewHost;
import com.cyvalio.sdk.managementCenter.views.GiftBagView;

/**
 * The management centre: a title bar (title, menu, close) over the gift-bag page.
 */
public class ManagementCenterActivity extends Activity implements ViewHost {
    private View titleBar;
    private ViewGroup menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "mqaw_mc_activity"));
        titleBar = findViewById(ResUtil.getId(this, "mqaw_mc_title_bar"));
        menu = findViewById(ResUtil.getId(this, "mqaw_mc_menu"));
        // The view is created before the listeners so that the refresh click can capture it.
        final GiftBagView giftBagView = new GiftBagView(this, this);
        findViewById(ResUtil.getId(this, "mqaw_mc_menu_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftBagView.loadGiftBags();
            }
        });
        findViewById(ResUtil.getId(this, "mqaw_mc_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ViewGroup) findViewById(ResUtil.getId(this, "mqaw_mc_content"))).addView(giftBagView);
    }

    public void showTitleBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMenuItems(int visibility, int count) {
        // The count is clamped to the number of menu children: a count of 5 with 3 children
        // changes all 3, and a count of 0 or less changes none.
        for (int i = 0; i < Math.min(count, menu.getChildCount()); i++) {
            menu.getChildAt(i).setVisibility(visibility);
        }
    }
}
