/*
 * Shows each string of the given list as one row_menu_item row, with the text in its
 * row_Menu_tvName view.
 */
package com.zalnebex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.free.callrecorder.R;

import java.util.ArrayList;

public class ContextMenuAdapter extends ArrayAdapter<String> {
    Activity context = null;
    ArrayList<String> dataList = null;
    int layoutId;

    public ContextMenuAdapter(Activity context, int layoutId, ArrayList<String> arr) {
        super(context, layoutId, arr);
        this.context = context;
        this.layoutId = layoutId;
        this.dataList = arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call without reusing convertView, and always uses
        // row_menu_item whatever layoutId was given.
        View view = context.getLayoutInflater().inflate(R.layout.row_menu_item, null);
        TextView tvName = (TextView) view.findViewById(R.id.row_Menu_tvName);
        tvName.setText(dataList.get(position));
        return view;
    }
}
