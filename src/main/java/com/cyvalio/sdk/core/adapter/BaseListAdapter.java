/*
 * Base for ListView adapters over a list of items. getView inflates the subclass's row layout only
 * when no recycled view is passed, and stores the holder from createViewHolder in that view's tag.
 * On every call it rebinds the holder to the item at the position.
 */
package com.cyvalio.sdk.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A BaseAdapter that inflates getLayoutId() rows and keeps one view holder per row view.
 */
public abstract class BaseListAdapter<T, VH> extends BaseAdapter {
    private final Context context;
    /**
     * The list passed in is kept by reference; getCount and getItem read it directly.
     */
    private final List<T> list;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public BaseListAdapter(Context context, T[] array) {
        // The array's elements are copied into a new ArrayList, so the adapter does not write
        // through to the array.
        this(context, new ArrayList<T>(Arrays.asList(array)));
    }

    public Context getContext() {
        return context;
    }

    public abstract VH createViewHolder(View view);

    public abstract int getLayoutId();

    public abstract void bindViewHolder(VH holder, T item, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            // The holder is created once per inflated view. A recycled convertView is expected to
            // carry a VH tag made here, since the cast relies on it.
            convertView.setTag(createViewHolder(convertView));
        }
        bindViewHolder((VH) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
