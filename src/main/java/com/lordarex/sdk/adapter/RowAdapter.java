package com.lordarex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;

import java.util.List;

/**
 * A list whose items each show in one row layout, looked up by name; subclasses fill a row.
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    private Activity activity;

    private List<T> items;

    private String layoutName;

    protected RowAdapter(Activity activity, List<T> items, String layoutName) {
        this.activity = activity;
        // The list is kept, not copied; changes to it show after notifyDataSetChanged.
        this.items = items;
        this.layoutName = layoutName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so bindRow must set every view it changes.
        if (convertView == null) {
            // Inflated against parent but not attached, leaving attachment to the list.
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId(layoutName, "layout"), parent, false);
        }
        bindRow(convertView, items.get(position));
        return convertView;
    }

    protected abstract void bindRow(View row, T item);

    /**
     * Sets the text of the row's text view of that id name, in the theme's text colour.
     */
    protected static TextView bindText(View row, String idName, String text) {
        // The id name must name a TextView in the row layout, since it is cast.
        TextView textView = (TextView) row.findViewById(ResUtil.getResId(idName, "id"));
        textView.setText(text);
        ResUtil.applyTheme(textView);
        return textView;
    }
}
