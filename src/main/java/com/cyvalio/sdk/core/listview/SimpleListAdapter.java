/*
 * Builds list rows that show a SimpleItem's title and an optional icon, with the layout and view
 * ids looked up by resource name through ResourceUtils. It supplies the layout, holder-creation
 * and binding methods that BaseListAdapter declares. A start padding set through the chaining
 * setters is read when a holder is created. Factory methods wrap plain strings as SimpleItems.
 */
package com.cyvalio.sdk.core.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.cyvalio.sdk.common.utils.ResourceUtils;
import com.cyvalio.sdk.core.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本列表适配器
 * <p>
 *     列表项数据为 {@link SimpleItem}
 * </p>
 */
public class SimpleListAdapter extends BaseListAdapter<SimpleItem, ViewHolder> {
    /**
     * Start padding in pixels; 0 means no padding and centered content.
     */
    private int itemPaddingStart;

    public SimpleListAdapter(Context context) {
        super(context);

    }

    public SimpleListAdapter(Context context, List<SimpleItem> list) {
        super(context, list);
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        // The padding is applied here, so a holder created before a setter call keeps its old
        // layout.
        ViewHolder holder = new ViewHolder();
        holder.contentLayout = view.findViewById(ResourceUtils.getResId(getContext(), "R.id.mqaw_ll_content"));
        holder.titleView = view.findViewById(ResourceUtils.getResId(getContext(), "R.id.mqaw_tv_title"));
        holder.iconView = view.findViewById(ResourceUtils.getResId(getContext(), "R.id.mqaw_iv_icon"));

        // Example: a value of 24 gives a start padding of 24 px, zero on the other sides, and
        // vertical centering only; 0 centers the content both ways.
        if(itemPaddingStart!=0){
            holder.contentLayout.setPaddingRelative(itemPaddingStart,0,0,0);
            holder.contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            holder.contentLayout.setGravity(Gravity.CENTER);
        }
        return holder;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getResId(getContext(), "R.layout.adapter_listview_simple_item");
    }

    @Override
    public void bindViewHolder(ViewHolder holder, SimpleItem item, int position) {
        holder.titleView.setText(item.getTitle());
        // Visibility is set on both branches because a holder can be bound again to another item;
        // GONE also frees the icon's space.
        if (item.getIcon() != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(item.getIcon());
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

    }

    public SimpleListAdapter(Context context, SimpleItem[] array) {
        super(context, array);
    }

    public static SimpleListAdapter createFromArray(Context context, String[] textArray) {
        // A null or empty array gives an empty adapter; otherwise each string becomes one item in
        // order, so ["A", "B"] gives two rows.
        if (textArray != null && textArray.length > 0) {
            List<SimpleItem> list = new ArrayList<>();
            for (String text : textArray) {
                SimpleItem item = new SimpleItem(text);
                list.add(item);
            }
            return new SimpleListAdapter(context, list);
        } else {
            return new SimpleListAdapter(context);
        }
    }

    public static SimpleListAdapter createFromList(Context context, List<String> textList) {
        // Same rule as createFromArray: a null or empty list gives an empty adapter, and each
        // string becomes one item in order.
        if (textList != null && textList.size() > 0) {
            List<SimpleItem> list = new ArrayList<>();
            for (int i = 0; i < textList.size(); i++) {
                SimpleItem item = new SimpleItem(textList.get(i));
                list.add(item);
            }
            return new SimpleListAdapter(context, list);
        } else {
            return new SimpleListAdapter(context);
        }
    }

    /**
     * 调整Content部分内容的padding-start
     * @param itemPaddingStart padding start (px)
     * @Deprecated Use {@link #setPaddingStartPx(int)}
     */
    @Deprecated
    public SimpleListAdapter setItemPaddingPx(int itemPaddingStart) {
        // Stores a raw pixel value, just as setPaddingStartPx does.
        this.itemPaddingStart = itemPaddingStart;
        return this;
    }

    /**
     * 调整Content部分内容的padding-start
     * @param dp padding start (dp)
     */
    public SimpleListAdapter setItemPaddingDpFluent(int dp){
        // Converted to pixels once, here, with the adapter's context.
        this.itemPaddingStart = ResourceUtils.dp2px(getContext(), dp);
        return this;
    }
    /**
     * Takes pixels unchanged and returns this for chaining.
     */
    public SimpleListAdapter setPaddingStartPx(int itemPaddingStart){
        this.itemPaddingStart = itemPaddingStart;
        return this;
    }

    /**
     * 调整Content部分内容的padding-start
     * @param dp padding start (dp)
     * @Deprecated Use {@link #setItemPaddingDpFluent(int)}
     */
    @Deprecated
    public SimpleListAdapter setItemPaddingDp(int dp){
        // Same conversion as setItemPaddingDpFluent.
        this.itemPaddingStart = ResourceUtils.dp2px(getContext(), dp);
        return this;
    }

}
