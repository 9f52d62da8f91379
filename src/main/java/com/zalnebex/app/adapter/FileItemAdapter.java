/*
 * Lists names, one per row_dir_item row, with a text view for the name and an icon whose
 * background is tinted with the hint color. getView recycles rows through DirViewHolder, stored in
 * the view tag, so the findViewById lookups run only when a row is first inflated.
 */
package com.zalnebex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.callrecorder.R;

import java.util.ArrayList;

public class FileItemAdapter extends ArrayAdapter<String> {
    private Activity context = null;
    private ArrayList<String> nameList = null;

    public FileItemAdapter(Activity context, int layoutId, ArrayList<String> arr) {
        super(context, layoutId, arr);
        this.context = context;
        this.nameList = arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DirViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_dir_item, null);
            holder = new DirViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.row_dir_tv_name);
            holder.ivFile = (ImageView) convertView.findViewById(R.id.row_dir_iv_file);
            convertView.setTag(holder);
        } else {
            holder = (DirViewHolder) convertView.getTag();
        }


        holder.tvName.setText(nameList.get(position));
        // Tints the icon's background drawable, not its image, by multiply with the same hint
        // color on every row.
        holder.ivFile.getBackground().setColorFilter(context.getResources().getColor(R.color.text_hint_light), PorterDuff.Mode.MULTIPLY);

        return convertView;
    }


    /**
     * Holds one row's two child views; being static, it keeps no reference to the adapter.
     */
    private static class DirViewHolder {
        TextView tvName;
        ImageView ivFile;
    }
}
