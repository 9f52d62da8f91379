/*
 * Adapts one flat list of Object to a ListView with two row kinds: HistoryItem call rows, and
 * group header values that are a Long day under DATE grouping or a String contact under CONTACT
 * grouping. Both kinds inflate the same layout, and getView shows the call container or the title
 * container to match the type. Selection is a SparseBooleanArray keyed by list position.
 * toggleSelection, selectView and removeSelection change it and call notifyDataSetChanged, so
 * getView redraws selected rows with a check avatar and a highlight. isEnabled rejects header
 * rows, so only call rows take clicks.
 */
package com.zalnebex.app.adapter;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.activity.MainActivity;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Flat list that mixes call rows (HistoryItem) with group header values. When MainActivity.groupBy
 * is DATE a header is a Long timestamp, and when it is CONTACT it is a String contact name.
 */
public class RecordMainAdapter extends ArrayAdapter<Object> {

    private MainActivity context = null;
    /**
     * The same list handed to super, so getCount and getItem read it directly and changes to it
     * show after notifyDataSetChanged.
     */
    private ArrayList<Object> dataList = null;
    private int mCurrentPage;
    private DataBaseManager dataHelper;
    private ArrayList<RecordItemAdapter> recordItemAdapterList;

    /**
     * Keys are positions in dataList. selectView deletes a key instead of storing false, so size()
     * is the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Both view type values must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_TITLE = 1;

    public RecordMainAdapter(MainActivity context, int resource, ArrayList<Object> objects, int currentPage) {
        super(context, resource, objects);
        dataHelper = new DataBaseManager(context);
        mCurrentPage = currentPage;
        this.context = context;
        dataList = objects;
        Log.d("TEST", "MainTimeAdapter Create: " + dataList.size());
        recordItemAdapterList = new ArrayList<>();
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MainViewHolder mainViewHolder = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both types share one layout, so a recycled view of either type can come back here; the
        // visibility calls in each case reset it.
        int type = getItemViewType(position);
        Log.d("TEST", "POS : " + position + " " + type);
        if (convertView == null) {
            // Passing parent with false keeps the row root's layout params without attaching the
            // view to the list.
            convertView = inflater.inflate(R.layout.row_record_main, parent, false);
            mainViewHolder = new MainViewHolder();

            mainViewHolder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.title_container);
            mainViewHolder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
            mainViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.row_record_main_tv_title);
            mainViewHolder.divider = convertView.findViewById(R.id.row_time_main_divider);

            mainViewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.row_record_iv_avatar);
            mainViewHolder.tvAvatar = (TextView) convertView.findViewById(R.id.row_record_tv_avatar);
            mainViewHolder.tvName = (TextView) convertView.findViewById(R.id.row_record_tv_Name);
            mainViewHolder.ivCallType = (ImageView) convertView.findViewById(R.id.row_record_iv_call_type);
            mainViewHolder.tvTime = (TextView) convertView.findViewById(R.id.row_record_tv_time);
            mainViewHolder.tvLength = (TextView) convertView.findViewById(R.id.row_record_tv_length);
            mainViewHolder.ivNotes = (ImageView) convertView.findViewById(R.id.row_record_iv_note);

            // The holder is stored in the tag, so findViewById runs only once per inflated view.
            convertView.setTag(mainViewHolder);
        } else {
            mainViewHolder = (MainViewHolder) convertView.getTag();
        }

        switch (type) {
            case TYPE_CONTENT:
                mainViewHolder.titleContainer.setVisibility(View.GONE);
                mainViewHolder.contentContainer.setVisibility(View.VISIBLE);

                if (dataList.size() > 0 && position >= 0) {
                    HistoryItem historyItem = (HistoryItem) getItem(position);

                    long timeInMilliseconds = historyItem.getDateTime();
                    // Under DATE grouping the header row already names the day, so a call row
                    // shows only the time. Otherwise a call from yesterday passes the second
                    // isToday test once a day is added, and shows as its time plus the yesterday
                    // string.
                    if(MainActivity.groupBy == Constants.GroupBy.DATE) {
                        mainViewHolder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds));
                    } else {
                        if (DateUtils.isToday(timeInMilliseconds)) {
                            mainViewHolder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds)+" "+context.getString(R.string.today));
                        } else if (DateUtils.isToday(timeInMilliseconds + DateUtils.DAY_IN_MILLIS)) {
                            mainViewHolder.tvTime.setText(CommonUtils.getTimeFromLong(timeInMilliseconds)+" "+context.getString(R.string.yesterday));
                        } else {
                            mainViewHolder.tvTime.setText(CommonUtils.getDateTimeFromLongToShow(timeInMilliseconds, true));
                        }
                    }

                    mainViewHolder.tvName.setText(historyItem.getName());
                }

                final HistoryItem historyItem = (HistoryItem) getItem(position);

                mainViewHolder.tvLength.setText(CommonUtils.getTimeFromMilliseconds(historyItem.getLength()));
                Log.d("TEST", "NOTE: "+historyItem.getNumber()+" "+historyItem.getNotes());

                // The notes icon shows only for notes that are neither null nor empty.
                if(historyItem.getNotes() != null && !historyItem.getNotes().equals(""))
                    mainViewHolder.ivNotes.setVisibility(View.VISIBLE);
                else
                    mainViewHolder.ivNotes.setVisibility(View.GONE);

                // Only an incoming call gets the received icon; every other value shows the
                // outgoing one.
                if (historyItem.getCallType() == CallLog.Calls.INCOMING_TYPE) {
                    mainViewHolder.ivCallType.setImageResource(R.drawable.ic_call_received_white_18dp);
                } else {
                    mainViewHolder.ivCallType.setImageResource(R.drawable.ic_call_made_white_18dp);
                }

                // MULTIPLY tints the icons with tabColor while keeping their transparency.
                mainViewHolder.ivCallType.setColorFilter(context.getResources().getColor(R.color.tabColor), PorterDuff.Mode.MULTIPLY);
                mainViewHolder.ivNotes.setColorFilter(context.getResources().getColor(R.color.tabColor), PorterDuff.Mode.MULTIPLY);

                // The colour index comes from the item id. For example, id 5 gives 5 * 2.3 = 11.5,
                // cast to 11, and with 8 colours 11 % 8 = 3. A given id keeps the same colour on
                // every redraw.
                mainViewHolder.ivAvatar.setColorFilter(Constants.getColorList(context)[(int) (historyItem.getId() * 2.3) % Constants.getColorList(context).length], PorterDuff.Mode.MULTIPLY);

                // Both branches set the avatar, its text and the row background, so a recycled
                // view never keeps another row's selected look.
                if (mSelectedItemsIds.get(position)) {
                    mainViewHolder.tvAvatar.setVisibility(View.VISIBLE);
                    mainViewHolder.tvAvatar.setBackgroundResource(R.drawable.avatar_check_circle_red_bg);
                    mainViewHolder.tvAvatar.setText("");
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.list_selected));
                } else {
                    // Show the first letter of the name on a colored circle as the avatar
                    if (historyItem.getName() == null) {
                        // This writes the number into the item itself, so later reads of getName
                        // on this item return the number.
                        historyItem.setName(historyItem.getNumber());
                    }
                    // The letter avatar shows only when there is a real name that differs from the
                    // number. A number-only row hides it.
                    if (historyItem.getName() != null && !historyItem.getName().equals(historyItem.getNumber())) {
                        mainViewHolder.tvAvatar.setVisibility(View.VISIBLE);
                    } else {
                        mainViewHolder.tvAvatar.setVisibility(View.GONE);
                    }
                    mainViewHolder.tvAvatar.setBackgroundResource(R.drawable.avatar_circle_bg);
                    // Only the first character is shown, upper-cased, so "anna" becomes "A".
                    if (historyItem.getName()!=null && historyItem.getName().length() > 0) {
                        mainViewHolder.tvAvatar.setText(historyItem.getName().subSequence(0, 1).toString().toUpperCase());
                    }
                    convertView.setBackgroundColor(Color.TRANSPARENT);

                    // The casts require avatar_circle_bg, set just above, to be a LayerDrawable
                    // with a GradientDrawable layer whose id is avatar_oval_shape. Mutated, so that
                    // the colour is this row's alone.
                    LayerDrawable avatarDrawable = (LayerDrawable) mainViewHolder.tvAvatar.getBackground().mutate();
                    GradientDrawable ovalShape = (GradientDrawable) avatarDrawable.findDrawableByLayerId(R.id.avatar_oval_shape);
                    // Uses the same index formula as the ivAvatar tint, so the circle matches that
                    // row's avatar colour.
                    ovalShape.setColor(Constants.getColorList(context)[(int) (historyItem.getId()*2.3) % Constants.getColorList(context).length]);

                }

                break;
            case TYPE_TITLE:
                mainViewHolder.titleContainer.setVisibility(View.VISIBLE);
                mainViewHolder.contentContainer.setVisibility(View.GONE);

                switch (MainActivity.groupBy) {
                    case Constants.GroupBy.DATE:
                        // Unboxes the header value, which must be a Long while groupBy is DATE.
                        long timeInMilliseconds = (long) getItem(position);
                        if (DateUtils.isToday(timeInMilliseconds)) {
                            mainViewHolder.tvTitle.setText(context.getString(R.string.today));
                        } else if (DateUtils.isToday(timeInMilliseconds + DateUtils.DAY_IN_MILLIS)) {
                            mainViewHolder.tvTitle.setText(context.getString(R.string.yesterday));
                        } else {
                            mainViewHolder.tvTitle.setText(CommonUtils.getDateFromLongToShow(timeInMilliseconds));
                        }
                        break;
                    case Constants.GroupBy.CONTACT:
                        // While groupBy is CONTACT, a header value must be a String.
                        String contactName = (String) getItem(position);
                        mainViewHolder.tvTitle.setText(contactName);
                        break;
                    default:
                        break;
                }
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    private static class MainViewHolder {
        TextView tvTitle,tvTime,tvLength,tvAvatar,tvName;
        ImageView ivCallType,ivAvatar,ivNotes;
        ListView lvTimeSub;
        View divider;
        RelativeLayout titleContainer;
        LinearLayout contentContainer;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids are not stable across changes to dataList.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a HistoryItem is treated as a header.
        return (getItem(position) instanceof HistoryItem)?TYPE_CONTENT:TYPE_TITLE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so the ListView ignores clicks on them.
        return getItemViewType(position)==TYPE_CONTENT;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so a reference taken earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true is stored, which keeps getSelectedCount equal to the number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy; later selectView calls show through it until
        // removeSelection swaps it out.
        return mSelectedItemsIds;
    }
}
