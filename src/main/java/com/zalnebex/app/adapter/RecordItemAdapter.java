/*
 * Binds call-history items to row_record_item rows showing name, time, call length, a call
 * direction icon, a note marker and an avatar colored from the item id. How the time reads depends
 * on the static MainActivity.groupBy. Selection is a SparseBooleanArray keyed by row position.
 * toggleSelection, selectView and removeSelection change it, each redrawing the list, and
 * getSelectedCount and getSelectedIds read it back. getView can also write a missing name into the
 * item itself.
 */
package com.zalnebex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.activity.MainActivity;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.utils.CommonUtils;

import java.util.ArrayList;

public class RecordItemAdapter extends ArrayAdapter<HistoryItem> {
    private Activity context = null;
    private ArrayList<HistoryItem> historyList = null;
    /**
     * Holds only true entries keyed by row position; deselecting deletes the key.
     */
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * arr must not be null: its size and every item's number and notes are logged once here.
     */
    public RecordItemAdapter(Activity context, int layoutId, ArrayList<HistoryItem> arr) {
        super(context, layoutId, arr);
        Log.e("TEST", "TimeItemAdapter: " + arr.size());
        mSelectedItemsIds = new SparseBooleanArray();

        this.context = context;
        this.historyList = arr;

        for (HistoryItem historyItem : historyList) {
            Log.d("TEST", "TimeItemAdapter: " + historyItem.getNumber() + " NOTE: " + historyItem.getNotes());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CallLogViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row layout parameters from the
            // parent.
            convertView = inflater.inflate(R.layout.row_record_item, parent, false);
        }

        // A new holder and all seven lookups run on every bind, recycled row or not, and the tag
        // is overwritten each time.
        holder = new CallLogViewHolder();
        holder.ivAvatar = (ImageView) convertView.findViewById(R.id.row_record_iv_avatar);
        holder.tvAvatar = (TextView) convertView.findViewById(R.id.row_record_tv_avatar);
        holder.tvName = (TextView) convertView.findViewById(R.id.row_record_tv_Name);
        holder.ivCallType = (ImageView) convertView.findViewById(R.id.row_record_iv_call_type);
        holder.tvTime = (TextView) convertView.findViewById(R.id.row_record_tv_time);
        holder.tvLength = (TextView) convertView.findViewById(R.id.row_record_tv_length);
        holder.ivNotes = (ImageView) convertView.findViewById(R.id.row_record_iv_note);

        convertView.setTag(holder);

        // position must satisfy 0 <= position < historyList.size(), because the read after this
        // block does not check it.
        if (historyList.size() > 0 && position >= 0) {
            HistoryItem historyItem = historyList.get(position);
            long timeInMilliseconds = historyItem.getDateTime();
            // When grouped by date, only the time is shown. Otherwise a today or yesterday label or
            // a full date is added.
            if (MainActivity.groupBy == Constants.GroupBy.DATE) {
                holder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds));
            } else {
                if (DateUtils.isToday(timeInMilliseconds)) {
                    holder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds) + " " + context.getString(R.string.today));
                } else if (DateUtils.isToday(timeInMilliseconds + DateUtils.DAY_IN_MILLIS)) {
                    holder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds) + " " + context.getString(R.string.yesterday));
                } else {
                    holder.tvTime.setText(CommonUtils.getDateTimeFromLongToShow(timeInMilliseconds, true));
                }
            }
            holder.tvName.setText(historyItem.getName());
        }

        HistoryItem historyItem = historyList.get(position);
        // The length is passed as milliseconds, and CommonUtils formats it for display.
        holder.tvLength.setText(CommonUtils.getTimeFromMilliseconds(historyItem.getLength()));
        Log.d("TEST", "NOTE: " + historyItem.getNumber() + " " + historyItem.getNotes());
        // The note icon shows only when the note is non-null and not empty.
        if (historyItem.getNotes() != null && !historyItem.getNotes().equals("")) {
            holder.ivNotes.setVisibility(View.VISIBLE);
        } else {
            holder.ivNotes.setVisibility(View.GONE);
        }

        // Any type other than incoming, missed included, gets the outgoing arrow.
        if (historyItem.getCallType() == CallLog.Calls.INCOMING_TYPE) {
            holder.ivCallType.setImageResource(R.drawable.ic_call_received_white_18dp);
        } else {
            holder.ivCallType.setImageResource(R.drawable.ic_call_made_white_18dp);
        }
        // Both icons are tinted with tabColor by multiply on every bind.
        holder.ivCallType.setColorFilter(context.getResources().getColor(R.color.tabColor), PorterDuff.Mode.MULTIPLY);
        holder.ivNotes.setColorFilter(context.getResources().getColor(R.color.tabColor), PorterDuff.Mode.MULTIPLY);
        // Example: id 4 gives (int) 9.2 = 9, and 9 % 10 colors gives index 9. The letter circle
        // below uses the same formula, so the two colors match.
        holder.ivAvatar.setColorFilter(Constants.getColorList(context)[(int) (historyItem.getId() * 2.3) % Constants.getColorList(context).length], PorterDuff.Mode.MULTIPLY);

        if (mSelectedItemsIds.get(position)) {
            holder.tvAvatar.setVisibility(View.VISIBLE);
            // Selected rows use the red check circle, and the cleared text keeps a recycled row's
            // letter off it.
            holder.tvAvatar.setBackgroundResource(R.drawable.avatar_check_circle_red_bg);
            holder.tvAvatar.setText("");
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_selected));
        } else {
            // This writes to the item itself, so a null name stays replaced by the number in
            // historyList.
            if (historyItem.getName() == null) {
                historyItem.setName(historyItem.getNumber());
            }
            // The letter circle shows only when the name differs from the number. Example: name
            // "Bob" with number "555" shows "B"; a name of "555" hides the circle.
            if (historyItem.getName() != null && !historyItem.getName().equals(historyItem.getNumber())) {
                holder.tvAvatar.setVisibility(View.VISIBLE);
            } else {
                holder.tvAvatar.setVisibility(View.GONE);
            }

            holder.tvAvatar.setBackgroundResource(R.drawable.avatar_circle_bg);
            // A null number leaves the name null after the fill-in above, so no letter is set.
            if (historyItem.getName() != null && historyItem.getName().length() > 0) {
                holder.tvAvatar.setText(historyItem.getName().subSequence(0, 1).toString().toUpperCase());
            }
            // Reset because a recycled row may still have the selected highlight.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            // Relies on avatar_circle_bg, set above, being a LayerDrawable with a GradientDrawable
            // layer of id avatar_oval_shape. Mutated, so that the colour is this row's alone.
            GradientDrawable shape = (GradientDrawable) ((LayerDrawable) holder.tvAvatar.getBackground().mutate()).findDrawableByLayerId(R.id.avatar_oval_shape);
            shape.setColor(Constants.getColorList(context)[(int) (historyItem.getId() * 2.3) % Constants.getColorList(context).length]);
        }

        return convertView;
    }


    /**
     * Caches one row's child views. getView fills it anew on each call, so it is only written to
     * the tag here.
     */
    private static class CallLogViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvLength;

        ImageView ivAvatar;
        TextView tvAvatar;
        ImageView ivCallType;
        ImageView ivNotes;
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle of a position selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Swaps in a new array, so an array taken earlier from getSelectedIds keeps its old
        // entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true is stored and false deletes the key, so size() stays the number of selected
        // rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts only selected rows, since deselected ones are deleted rather than stored as
        // false.
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, keyed by position in historyList.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }


}
