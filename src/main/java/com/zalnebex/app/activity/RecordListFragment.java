/*
 * Shows the call-recording history for one page, where page 0 lists rows not yet saved and any
 * other page lists saved rows, as a list of HistoryItem rows broken up by header entries. Each
 * onResume starts a RefreshDataTask that reads every history row off the main thread and groups it
 * by day or by contact, following MainActivity.groupBy. The task then refills the list that the
 * adapter shares with this fragment. Tapping a row opens CallDetailsActivity, and a long press
 * starts a contextual action mode. In that mode, taps toggle selection, and the menu deletes,
 * sends or saves the selected recordings before asking MainActivity to refresh.
 */
package com.zalnebex.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.adapter.RecordMainAdapter;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.DayDataItem;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecordListFragment extends Fragment {
    private static final String TAG = "RecordListFragment";

    private TextView tvNoItems;
    private ListView lvTimeMain;
    private RecordMainAdapter recordMainAdapter;
    /**
     * The same list object is given to RecordMainAdapter, so RefreshDataTask clears and refills it
     * in place rather than replacing it. It holds HistoryItem rows mixed with header objects: a
     * Long date or a String name.
     */
    private ArrayList<Object> dataList = new ArrayList<>();
    private DataBaseManager dataHelper;
    /**
     * Read from the "cur_page" argument, defaulting to 0, and compared directly with each row's
     * isSaved value, so 0 keeps unsaved rows and 1 keeps saved ones.
     */
    private int mCurrentPage;
    private MainActivity mMainActivity;
    /**
     * Kept so onPause can cancel the load that is still running.
     */
    private RefreshDataTask refreshDataTask;
    /**
     * Non-null only while the contextual mode is open; click handling and onListItemSelect branch
     * on it.
     */
    private ActionMode mActionMode;

    public RecordListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("TEST", "Main onCreateView");
        mMainActivity = (MainActivity)getActivity();
        dataHelper = new DataBaseManager(mMainActivity);
        // getArguments() must have been set when the fragment was created, because the call is
        // made on it without a null check.
        mCurrentPage = getArguments().getInt("cur_page", 0);
        View v = inflater.inflate(R.layout.fragment_record_list, container, false);
        tvNoItems = (TextView) v.findViewById(R.id.fragment_record_tv_no_items);
        lvTimeMain = (ListView) v.findViewById(R.id.lvTimeMain);
        recordMainAdapter = new RecordMainAdapter(mMainActivity, R.layout.row_record_main, dataList, mCurrentPage);
        lvTimeMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens the details screen with the item passed as a
                // Serializable extra; inside selection mode a tap only toggles that row.
                if (mActionMode == null) {
                    Intent callDetailsIntent = new Intent(mMainActivity, CallDetailsActivity.class);
                    HistoryItem hi = (HistoryItem) dataList.get(position);
                    Log.d("TEST", "Clicked " + position + " Name: " + hi.getName());
                    callDetailsIntent.putExtra("History_serializable", hi);
                    startActivity(callDetailsIntent);
                } else {
                    onListItemSelect(position);
                }
            }
        });

        lvTimeMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });
        return v;
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection count. The first
     * selected row starts the mode. Clearing the last one finishes it, which runs
     * onDestroyActionMode and nulls mActionMode. Any other count only updates the title, such as
     * "3 selected".
     */
    private void onListItemSelect(int position) {
        recordMainAdapter.toggleSelection(position);
        int countSelectedItem = recordMainAdapter.getSelectedCount();
        boolean hasCheckedItems = countSelectedItem > 0;

        if (hasCheckedItems && mActionMode == null) {
            // The mode is handed to MainActivity as well so the activity can refer to the same
            // mode object.
            mActionMode = mMainActivity.startSupportActionMode(new ActionModeCallback());
            mMainActivity.setActionMode(mActionMode);
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }

        if (mActionMode != null) {
            mActionMode.setTitle(countSelectedItem + " selected");
        }
    }

    @Override
    public void onPause() {
        Log.d("TEST", "Main OnPause");
        if (refreshDataTask != null) {
            // cancel(true) stops onPostExecute from running, so a load that finishes after the
            // fragment pauses does not touch the list or the views.
            refreshDataTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("TEST", "RecordListFragment onResume");
        // A new task is created every time because an AsyncTask instance can be executed only
        // once.
        refreshDataTask = new RefreshDataTask();
        refreshDataTask.execute();
        super.onResume();
    }

    /**
     * Builds the contextual menu and carries out its actions on the positions held by the
     * adapter's selection. Finishing the mode from any action always ends in onDestroyActionMode,
     * which clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Page 0 gets the inbox menu; every other page gets the saved-items menu.
            if (mCurrentPage == 0) {
                mode.getMenuInflater().inflate(R.menu.context_inbox, menu);
            } else {
                mode.getMenuInflater().inflate(R.menu.context_saved, menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Deletion waits for the user to confirm, and cancelling the dialog still
                    // closes the action mode.
                    ConfirmDialog confirmDeleteDialog = new ConfirmDialog(
                            mMainActivity,
                            mMainActivity.getString(R.string.dialog_cofirm_delete_title),
                            mMainActivity.getString(R.string.str_ok),
                            mMainActivity.getString(R.string.str_cancel)
                    );
                    confirmDeleteDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            SparseBooleanArray selected = recordMainAdapter.getSelectedIds();
                            // Selected positions are visited from highest to lowest. Each entry
                            // whose value is true has its database row removed by id and its
                            // recording file deleted.
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    HistoryItem selectedItem = (HistoryItem) recordMainAdapter.getItem(selected.keyAt(i));
                                    dataHelper.deleteHistory(selectedItem.getId());//Remove phone data item
                                    CommonUtils.deleteFile(selectedItem.getPathRecord());
                                }
                            }
                            // The list is reloaded only after all deletions, so the adapter
                            // positions used in the loop still match the items being deleted.
                            mMainActivity.refreshFragment();
                            mode.finish();//Finish action mode
                        }

                        @Override
                        public void onCancel() {
                            mode.finish();//Finish action mode
                        }
                    });
                    return true;

                case R.id.menu_send:
                    // Collects a file Uri for each selected recording. An exception for one item
                    // is only printed, so the other files are still sent.
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    SparseBooleanArray selected = recordMainAdapter.getSelectedIds();
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            HistoryItem selectedItem = (HistoryItem) recordMainAdapter.getItem(selected.keyAt(i));
                            try {
                                fileUris.add(Uri.fromFile(new File(selectedItem.getPathRecord())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    CommonUtils.sendMultiFile(mMainActivity, fileUris);
                    mode.finish();//Finish action mode
                    return true;
                case R.id.menu_save:
                    ConfirmDialog saveDialog = new ConfirmDialog(
                            mMainActivity,
                            mMainActivity.getString(R.string.dialog_cofirm_save_title),
                            mMainActivity.getString(R.string.str_save),
                            mMainActivity.getString(R.string.str_cancel)
                    );
                    saveDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            SparseBooleanArray selected = recordMainAdapter.getSelectedIds();
                            for (int i = (selected.size() - 1); i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    HistoryItem selectedItem = (HistoryItem) recordMainAdapter.getItem(selected.keyAt(i));
                                    // Saving clears the stored name, marks the row saved and
                                    // writes it back. After the refresh it disappears from page 0
                                    // and appears on the page that shows saved rows.
                                    selectedItem.setName("");
                                    selectedItem.setSaved(true);
                                    dataHelper.updateHistory(selectedItem);
                                }
                            }
                            mMainActivity.refreshFragment();
                            mode.finish();//Finish action mode
                        }

                        @Override
                        public void onCancel() {
                            mode.finish();//Finish action mode
                        }
                    });
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, so the selection is always cleared and the next long
            // press starts a new mode.
            recordMainAdapter.removeSelection();
            mActionMode = null;
        }
    }


    /**
     * Orders DayDataItem values by date, newest first, by swapping the arguments to Long.compare.
     */
    class DateComparator implements Comparator<DayDataItem>
    {
        @Override
        public int compare(DayDataItem left, DayDataItem right) {
            return Long.compare(right.getDate(), left.getDate());
        }
    }

    /**
     * Orders recordings newest first. Both grouping methods sort with it before any other sort.
     */
    class TimeComparator implements Comparator<HistoryItem>
    {
        @Override
        public int compare(HistoryItem left, HistoryItem right) {
            return Long.compare(right.getDateTime(), left.getDateTime());
        }
    }

    class ContactNameComparator implements Comparator<HistoryItem>
    {
        @Override
        public int compare(HistoryItem left, HistoryItem right) {
            // Names compared here are filled in by the loaders and fall back to the number when no
            // contact name is found. Equal names are ordered by number, so each number's recordings
            // stay together.
            int byName = left.getName().compareTo(right.getName());
            return byName != 0 ? byName : left.getNumber().compareTo(right.getNumber());
        }
    }

    class RefreshDataTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            Log.d("TEST", "Getting Data...");
            return getData();
        }
        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            // Runs on the main thread, so the shared list is changed here and not in
            // doInBackground.
            Log.d("TEST", "Get Data notifyDataSetChanged");
            dataList.clear();
            dataList.addAll(result);
            // The first visible row and its pixel offset are read before setAdapter resets the
            // scroll position. setSelectionFromTop then puts the list back where the user was.
            int index = lvTimeMain.getFirstVisiblePosition();
            View v = lvTimeMain.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            recordMainAdapter.notifyDataSetChanged();
            lvTimeMain.setAdapter(recordMainAdapter);
            lvTimeMain.setSelectionFromTop(index, top);
            // The empty-state text is shown only when the filtered result has no entries for this
            // page.
            if (recordMainAdapter.isEmpty()) {
                tvNoItems.setVisibility(View.VISIBLE);
            } else {
                tvNoItems.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    private ArrayList<Object> getData() {
        // DATE groups by day, and any other value groups by contact.
        return MainActivity.groupBy == Constants.GroupBy.DATE ? getDataByDate() : getDataByContact();
    }

    /**
     * Builds the list grouped by day, newest first, with a Long header before each group. For
     * example, sorted times A, B and C add a header for A. B gets its own header only if
     * CommonUtils.compareDate(B, A) returns false, and C is checked the same way against B.
     */
    public ArrayList<Object> getDataByDate() {
        ArrayList<Object> output = new ArrayList<>();
        ArrayList<HistoryItem> historyItemList = new ArrayList<>();
        Cursor cursor = dataHelper.selectAllHistory();
        Log.e("RecordListFragment", "getDataByDate " + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String number = cursor.getString(cursor.getColumnIndex("Number"));
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            long dateTime = cursor.getLong(cursor.getColumnIndex("DateTime"));
            String notes = cursor.getString(cursor.getColumnIndex("Notes"));
            String pathRecord = cursor.getString(cursor.getColumnIndex("Path"));
            int length =  cursor.getInt(cursor.getColumnIndex("Length"));
            int callType =  cursor.getInt(cursor.getColumnIndex("Type"));
            int saved =  cursor.getInt(cursor.getColumnIndex("isSaved"));
            boolean isSaved = (saved == 1);
            // The display name is always taken from the contact lookup for the number, and the raw
            // number is used when the lookup returns null or an empty string.
            name = CommonUtils.getContactName(mMainActivity, number);
            if (name == null || name.equals("")) {name = number;}
            // Rows from every page are read, and only those whose isSaved value equals this page's
            // number are kept.
            if (saved == mCurrentPage) {
                HistoryItem historyItem = new HistoryItem(id, number, name, dateTime, notes, pathRecord, length, callType, isSaved);
                historyItemList.add(historyItem);
            }
        }
        // The cursor is closed before sorting because all the data needed has already been copied
        // into HistoryItem objects.
        cursor.close();
        Collections.sort(historyItemList, new TimeComparator());
        for (int i = 0; i < historyItemList.size(); i++) {
            if (i == 0 || !CommonUtils.compareDate(historyItemList.get(i).getDateTime(), historyItemList.get(i-1).getDateTime())) {
                output.add(historyItemList.get(i).getDateTime());
                Log.d("TEST", "Compare day");
            }
            output.add(historyItemList.get(i));
        }
        return output;
    }

    /**
     * Builds the list grouped by contact, with the display name as a String header wherever the
     * number differs from the previous row. The time sort runs first and Collections.sort is
     * stable, so the name sort keeps each number's recordings newest first.
     */
    public ArrayList<Object> getDataByContact() {
        ArrayList<Object> output = new ArrayList<>();
        ArrayList<HistoryItem> historyItemList = new ArrayList<>();
        Cursor cursor = dataHelper.selectAllHistory();
        Log.e("RecordListFragment", "getDataByContact " + cursor.getCount());
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String number = cursor.getString(cursor.getColumnIndex("Number"));
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            long dateTime = cursor.getLong(cursor.getColumnIndex("DateTime"));
            String notes = cursor.getString(cursor.getColumnIndex("Notes"));
            String pathRecord = cursor.getString(cursor.getColumnIndex("Path"));
            int length =  cursor.getInt(cursor.getColumnIndex("Length"));
            int callType =  cursor.getInt(cursor.getColumnIndex("Type"));
            int saved =  cursor.getInt(cursor.getColumnIndex("isSaved"));
            boolean isSaved = (saved == 1);
            name = CommonUtils.getContactName(mMainActivity, number);
            if (name == null || name.equals("")) {name = number;}
            if (saved == mCurrentPage) {
                HistoryItem historyItem = new HistoryItem(id, number, name, dateTime, notes, pathRecord, length, callType, isSaved);
                historyItemList.add(historyItem);
            }
        }
        cursor.close();
        Collections.sort(historyItemList, new TimeComparator());
        Collections.sort(historyItemList, new ContactNameComparator());
        for (int i = 0; i < historyItemList.size(); i++) {
            // The group break uses the number, not the name. Two numbers that resolve to the same
            // contact name each get their own header.
            if (i == 0 || !historyItemList.get(i).getNumber().equals(historyItemList.get(i-1).getNumber())) {
                output.add(historyItemList.get(i).getName());
                if (i>0) {
                    Log.d("TEST", "Compare number " + historyItemList.get(i).getNumber() + " " + historyItemList.get(i-1).getNumber());
                }
            }
            output.add(historyItemList.get(i));
        }
        return output;
    }

}
