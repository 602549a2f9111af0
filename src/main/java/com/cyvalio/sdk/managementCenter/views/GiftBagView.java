/*
 * Shows the user's gift bags in a ListView, fetching them through GiftBagApi as soon as the view
 * is built. A non-empty result gets a fresh GiftBagAdapter and a ListView sized to hold every row;
 * an empty one hides the list and reuses the loading text as an empty message. GiftBagAdapter
 * calls loadGiftBags again after a successful claim, which replaces the adapter. When hosted by a
 * ManagementCenterActivity, attaching and detaching toggle that host's title bar and menu items.
 */
package com.cyvalio.sdk.managementCenter.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.utils.ActivityTask;
import com.cyvalio.sdk.core.g0.GiftBagApi;
import com.cyvalio.sdk.core.j0.GiftBagItem;
import com.cyvalio.sdk.core.j0.GiftBagList;
import com.cyvalio.sdk.core.v.BaseView;
import com.cyvalio.sdk.core.v.ViewHost;
import com.cyvalio.sdk.managementCenter.ManagementCenterActivity;

import java.util.List;

public class GiftBagView extends BaseView {

    private GiftBagAdapter adapter;
    /**
     * Stays null when the host is not a ManagementCenterActivity, and the title bar calls are then
     * skipped.
     */
    private ManagementCenterActivity managementActivity = null;

    public Activity activity;
    public ListView listView;
    public TextView loadingView;
    public LinearLayout container;
    public TextView headerView;

    public GiftBagView(Activity activity, ViewHost managementActivity) {
        super(activity, ResUtil.getLayoutId(activity, "mqaw_mc_activity_gift_bag_view"));

        this.activity = activity;
        if (managementActivity instanceof ManagementCenterActivity) {
            this.managementActivity = (ManagementCenterActivity) managementActivity;
        }
        initViews();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttachedToWindow() {
        // 设置标题栏可见
        if (managementActivity != null) {
            managementActivity.showTitleBar(true);
            // The menu call passes the same 7 on attach and detach, so the items shown here are
            // hidden again on detach.
            managementActivity.showMenuItems(View.VISIBLE, 7);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // 隐藏标题栏
        if (managementActivity != null) {
            managementActivity.showTitleBar(false);
            managementActivity.showMenuItems(View.GONE, 7);
        }

        super.onDetachedFromWindow();
    }

    /**
     * 自动设置ListView高度
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter or rows the current height is kept.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }

        // 以第一项的高度估算所有子项的总高度
        View listItem = listAdapter.getView(0, null, listView);
        // 计算子项View的宽高
        listItem.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, giving the row's natural height; with rows of
        // 120 px and 5 items the list becomes 120 * 5 + 50 = 650 px, assuming every row is as tall
        // as the first.
        int itemHeight = listItem.getMeasuredHeight();
        int count = listAdapter.getCount();
        // 控制ListView的高度
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * count + 50));
    }

    /**
     * Each call starts a new request and, on a non-empty result, a new adapter; nothing cancels an
     * earlier request still running.
     */
    public void loadGiftBags() {
        new ActivityTask<GiftBagList>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public GiftBagList request() {
                return GiftBagApi.getInstance(activity).fetchGiftBags();
            }

            @Override
            public void onResult(GiftBagList response) {
                // A null response leaves the views as they were, so the initial loading text stays
                // visible.
                if (response != null) {
                    List<GiftBagItem> items = response.getGiftBags();

                    if (items != null && items.size() > 0) {
                        adapter = new GiftBagAdapter(activity, GiftBagView.this, items);

                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);

                        setListViewHeight(listView);

                    } else {
                        // An empty list detaches the adapter and turns loadingView into the "暂无礼包"
                        // message.
                        listView.setAdapter(null);
                        listView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setText("暂无礼包");
                    }
                }
            }

            @Override
            public void onFinish() {

            }

        }.execute();
    }

    private void initViews() {
        // 礼包列表
        this.listView = findViewById(ResUtil.getId(activity, "mqaw_gift_bag_list_view"));

        // 加载提示文案
        this.loadingView = findViewById(ResUtil.getId(activity, "mqaw_gift_bag_list_data_loading"));
        // Both views start visible; only a non-empty result hides the loading text.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText("正在加载，请稍后");
        listView.setVisibility(View.VISIBLE);

        // The fetch begins in the constructor, before the view is attached to a window.
        loadGiftBags();
    }
}
