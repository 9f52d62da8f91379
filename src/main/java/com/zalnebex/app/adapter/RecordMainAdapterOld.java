/*
 * Shows one row per DayDataItem group, each with a nested ListView driven by the RecordItemAdapter
 * at the same index in recordItemAdapterList. Only notifyDataSetChanged fills that list, and
 * getView reads it by position, so it must run before rows are drawn. A click on a child row opens
 * CallDetailsActivity, unless an action mode is active. In that case, and on any long click, the
 * selection in that child adapter is toggled. onListItemSelect then sums the selections of every
 * child adapter to start, retitle or finish a support ActionMode. The ActionModeCallback menu
 * saves, deletes or sends the selected recordings, and its destroy callback clears every child
 * selection.
 */
package com.zalnebex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.activity.CallDetailsActivity;
import com.zalnebex.app.activity.MainActivity;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.DayDataItem;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per group (a day, or a contact when groupBy is CONTACT). Each row hosts a nested ListView
 * of that group's calls, driven by a RecordItemAdapter held in recordItemAdapterList.
 */
public class RecordMainAdapterOld extends ArrayAdapter<DayDataItem> {

    private MainActivity context = null;
    private ArrayList<DayDataItem> dayDataList = null;
    private int mCurrentPage;
    private DataBaseManager dataHelper;
    /**
     * Non-null while the contextual mode is on. It switches child clicks from opening details to
     * toggling selection, and onDestroyActionMode resets it to null.
     */
    private ActionMode mActionMode;
    /**
     * Index i holds the child adapter for dayDataList index i.
     */
    private ArrayList<RecordItemAdapter> recordItemAdapterList;

    public RecordMainAdapterOld(MainActivity context, int resource, ArrayList<DayDataItem> objects, int currentPage) {
        super(context, resource, objects);
        dataHelper = new DataBaseManager(context);
        mCurrentPage = currentPage;
        this.context = context;
        dayDataList = objects;
        Log.d("TEST", "MainTimeAdapter Create: " + dayDataList.size());
        // Left empty here; notifyDataSetChanged fills it with one adapter per group.
        recordItemAdapterList = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainViewHolder mainViewHolder = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_record_main, null);
            mainViewHolder = new MainViewHolder();
            mainViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.row_record_main_tv_title);
            mainViewHolder.lvTimeSub = (ListView) convertView.findViewById(R.id.lvTimeSub);
            mainViewHolder.divider = convertView.findViewById(R.id.row_time_main_divider);

            convertView.setTag(mainViewHolder);
        } else {
            mainViewHolder = (MainViewHolder) convertView.getTag();
        }

        // The divider is hidden only on the last group row.
        if (position == dayDataList.size() - 1) {
            mainViewHolder.divider.setVisibility(View.GONE);
        } else {
            mainViewHolder.divider.setVisibility(View.VISIBLE);
        }

        final ArrayList<HistoryItem> historyList = dayDataList.get(position).getData();

        for (HistoryItem historyItem : historyList) {
            Log.e("TEST", "MainAdapter: "+historyItem.getNumber() + " NOTE: "+historyItem.getNotes());
        }

        // Reuses the prebuilt child adapter, so a group's selection lasts across rebinds until the
        // next notifyDataSetChanged.
        final RecordItemAdapter recordItemAdapter = recordItemAdapterList.get(position);

        mainViewHolder.lvTimeSub.setAdapter(recordItemAdapter);

        // Listeners are set on every bind because a recycled row may have shown another group.
        // Each listener captures this row's position and historyList.
        mainViewHolder.lvTimeSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                if (mActionMode == null) {
                    Intent callDetailsIntent = new Intent(context, CallDetailsActivity.class);
                    HistoryItem hi = historyList.get(childPosition);
                    Log.d("TEST", "Clicked " + childPosition + " Name: " + hi.getName());
                    // The clicked call goes to CallDetailsActivity as a Serializable extra under
                    // "History_serializable".
                    callDetailsIntent.putExtra("History_serializable", hi);
                    context.startActivity(callDetailsIntent);
                } else {
                    onListItemSelect(childPosition, recordItemAdapterList.get(position));
                }
            }
        });

        mainViewHolder.lvTimeSub.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int childPosition, long id) {
                // Returning true consumes the long press, so no normal click follows it.
                onListItemSelect(childPosition, recordItemAdapterList.get(position));
                return true;
            }
        });
        // Read for every group, but used only under DATE grouping; CONTACT shows the group's
        // contact name instead.
        long timeInMilliseconds = dayDataList.get(position).getDate();
        switch (MainActivity.groupBy) {
            case Constants.GroupBy.DATE:
                if (DateUtils.isToday(timeInMilliseconds)) {
                    mainViewHolder.tvTitle.setText(context.getString(R.string.today));
                } else if (DateUtils.isToday(timeInMilliseconds + DateUtils.DAY_IN_MILLIS)) {
                    mainViewHolder.tvTitle.setText(context.getString(R.string.yesterday));
                } else {
                    mainViewHolder.tvTitle.setText(CommonUtils.getDateFromLongToShow(timeInMilliseconds));
                }
                break;

            case Constants.GroupBy.CONTACT:
                mainViewHolder.tvTitle.setText(dayDataList.get(position).getContactName());
                break;
            default:
                break;
        }


        // Sizes the nested ListView to row height times call count, so it shows every call without
        // scrolling inside the outer list. For example, 3 calls at a row height of 72 px give 216.
        // The cast needs lvTimeSub's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainViewHolder.lvTimeSub.getLayoutParams();
        lp.height = (int) (context.getResources().getDimension(R.dimen.heigh_row_time_item) * historyList.size());
        mainViewHolder.lvTimeSub.setLayoutParams(lp);

        return convertView;
    }


    /**
     * position is the index within the given child adapter, not within dayDataList.
     */
    private void onListItemSelect(int position, RecordItemAdapter recordItemAdapter) {
        recordItemAdapter.toggleSelection(position);

        int countSelectedItem = 0;
        // Selections can span groups, so the count covers every child adapter.
        for (RecordItemAdapter ria : recordItemAdapterList) {
            countSelectedItem += ria.getSelectedCount();
        }

        // The action mode starts on the first selection and ends when the count falls to zero.
        // finish() leads to onDestroyActionMode, which nulls mActionMode.
        if (countSelectedItem > 0 && mActionMode == null) {
            mActionMode = context.startSupportActionMode(new ActionModeCallback());
            context.setActionMode(mActionMode);
        } else if (countSelectedItem == 0 && mActionMode != null) {
            mActionMode.finish();
        }

        if (mActionMode != null) {
            // The title shows the total, so 2 selected in one group and 1 in another give "3
            // selected".
            mActionMode.setTitle(countSelectedItem + " selected");
        }

    }

    private static class MainViewHolder {
        TextView tvTitle;
        ListView lvTimeSub;
        View divider;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.d("TEST", "notifyDataSetChanged " + dayDataList.size());
        // A fresh list discards the old child adapters and the selections held in them.
        recordItemAdapterList = new ArrayList<>();
        for (DayDataItem dayDataItem : dayDataList) {
            RecordItemAdapter recordItemAdapter = new RecordItemAdapter(context, 0, dayDataItem.getData());
            recordItemAdapterList.add(recordItemAdapter);
        }
        // The child adapters are rebuilt before the superclass notifies, so the redraw binds the
        // new ones.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dayDataList.size();
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            if (mCurrentPage == 0) {
                mode.getMenuInflater().inflate(R.menu.context_inbox, menu);
            } else {
                mode.getMenuInflater().inflate(R.menu.context_saved, menu);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_save:
                    ConfirmDialog saveDialog = new ConfirmDialog(context, context.getString(R.string.dialog_cofirm_save_title), context.getString(R.string.str_save), context.getString(R.string.str_cancel));
                    saveDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // retrieve selected items and mark them as saved
                            for (RecordItemAdapter recordItemAdapter : recordItemAdapterList) {
                                SparseBooleanArray selected = recordItemAdapter.getSelectedIds();
                                // selected.keyAt(i) is a child position in this adapter, so the
                                // item is looked up there.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        HistoryItem selectedItem = recordItemAdapter.getItem(selected.keyAt(i));
                                        // Each selected call has its name set to empty and is
                                        // flagged saved, and the change is written through
                                        // updateHistory.
                                        selectedItem.setName("");
                                        selectedItem.setSaved(true);
                                        dataHelper.updateHistory(selectedItem);
                                    }
                                }
                            }
                            // The fragment is refreshed and then the mode is finished, which
                            // clears every child selection.
                            context.refreshFragment();
                            mode.finish();
                        }

                        @Override
                        public void onCancel() {
                            mode.finish();
                        }
                    });
                    return true;
                case R.id.menu_delete:
                    ConfirmDialog confirmDeleteDialog = new ConfirmDialog(context, context.getString(R.string.dialog_cofirm_delete_title), context.getString(R.string.str_ok), context.getString(R.string.str_cancel));
                    confirmDeleteDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // retrieve selected items and delete them out
                            for (RecordItemAdapter recordItemAdapter : recordItemAdapterList) {
                                SparseBooleanArray selected = recordItemAdapter.getSelectedIds();
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        HistoryItem selectedItem = recordItemAdapter.getItem(selected.keyAt(i));
                                        // Each selected call loses both its database row and its
                                        // recording file.
                                        dataHelper.deleteHistory(selectedItem.getId());
                                        CommonUtils.deleteFile(selectedItem.getPathRecord());
                                    }
                                }
                            }
                            context.refreshFragment();
                            mode.finish();
                        }

                        @Override
                        public void onCancel() {
                            mode.finish();
                        }
                    });
                    return true;
                case R.id.menu_send:
                    // retrieve selected items and send them out
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    Uri filePath;
                    for (RecordItemAdapter recordItemAdapter : recordItemAdapterList) {
                        SparseBooleanArray selected = recordItemAdapter.getSelectedIds();
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                HistoryItem selectedItem = recordItemAdapter.getItem(selected.keyAt(i));
                                // A failure for one path is caught and printed, so the other files
                                // are still collected and sent.
                                try {
                                    filePath = Uri.fromFile(new File(selectedItem.getPathRecord()));
                                    fileUris.add(filePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Sending needs no confirmation dialog; the mode ends right after the files
                    // are handed to sendMultiFile.
                    CommonUtils.sendMultiFile(context, fileUris);
                    mode.finish();
                    return true;
                default:
                    // Menu items not handled here return false so other handlers can take them.
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the mode: after save, delete or send, on cancel, or when the
            // count reaches zero.
            for (RecordItemAdapter recordItemAdapter : recordItemAdapterList) {
                recordItemAdapter.removeSelection();
            }
            mActionMode = null;
        }
    }
}
