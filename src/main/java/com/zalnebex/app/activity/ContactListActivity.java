/*
 * Shows and edits one list of contacts kept in a database table whose name comes from the intent
 * extra "CONTACT_INTENT". That table name picks the toolbar title, goes to the adapter, and keys
 * every insert and delete. Rows are loaded from DataBaseManager into contactList, which the
 * adapter shares. A background GetNameTask per row then resolves the display name, re-sorts the
 * list and redraws it. A plain tap offers a single-row delete confirmation unless the contextual
 * action mode is open; in that mode taps and long presses toggle selection, and its delete item
 * removes every selected row.
 */
package com.zalnebex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.adapter.ContactListAdapter;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.ContactItem;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;
import com.zalnebex.app.view.FloatingButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactListActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ContactListActivity";
    //----------ReqCode-------------//
    private static final int PICK_CONTACT = 100;

    private DataBaseManager dataHelper;
    /**
     * Table name from the launching intent, used as the key for every DataBaseManager call and
     * handed to the adapter.
     */
    private String tbl_name;

    private FloatingButton ibAdd;
    private TextView tvNoItems;
    /**
     * Same list instance the adapter was built with, so clearing, filling or sorting it here
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    private List<ContactItem> contactList = new ArrayList<>();
    private ListView contactListView;
    private ContactListAdapter contactListAdapter;
    /**
     * Non-null only while the selection bar is open; onItemClick uses it to choose between single
     * delete and toggling selection.
     */
    private ActionMode mActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new DataBaseManager(this);
        tbl_name = getIntent().getStringExtra("CONTACT_INTENT");

        setContentView(R.layout.activity_contact_record);
        AdmobUtils.showBanner(this);

        // Title is chosen by table name; a name other than these three leaves initToolbar uncalled
        // here.
        if (tbl_name.equals("TB_CONTACT_RECORD")) {
            initToolbar(getString(R.string.setting_recording_contacts_to_record_first));
        } else if (tbl_name.equals("TB_CONTACT_IGNORE")) {
            initToolbar(getString(R.string.setting_recording_contacts_to_ignore_first));
        } else if (tbl_name.equals("TB_CONTACT_AUTO_SAVE")) {
            initToolbar(getString(R.string.setting_recording_contacts_to_save_first_pro));
        }
        setStatusBarColor(false);

        initView();
    }

    private void initView() {
        ibAdd = (FloatingButton) findViewById(R.id.contact_record_btAdd);
        ibAdd.setColorNormal(getResources().getColor(R.color.fab_normal));
        ibAdd.setColorRipple(getResources().getColor(R.color.fab_ripple));
        // Above API 21 the pressed colour matches the normal colour; on API 21 and below it uses
        // the ripple colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            ibAdd.setColorPressed(getResources().getColor(R.color.fab_normal));
        else
            ibAdd.setColorPressed(getResources().getColor(R.color.fab_ripple));
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        tvNoItems = (TextView) findViewById(R.id.contact_record_tv_no_items);

        contactListView = (ListView) findViewById(R.id.contact_record_listview);
        contactListAdapter = new ContactListAdapter(this, R.layout.row_contact_item, contactList, tbl_name);
        contactListView.setAdapter(contactListAdapter);

        // Runs before any rows are loaded, so the empty text reflects the adapter at that moment;
        // later refreshes happen in each GetNameTask.onPostExecute, and if the table is empty no
        // task runs, so this call alone sets the empty text.
        refreshLayout();
        getContactList();

        contactListView.setOnItemClickListener(this);
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                // Returning true consumes the long press so no regular click follows it.
                return true;
            }
        });
    }

    //----------------------- Start Pick Contact ------------------------------//
    private void pickContact() {

        // Passes the current toolbar title so the picker shows the same heading.
        Intent intentPickContact = new Intent(this, SelectContactActivity.class);
        intentPickContact.putExtra("TOOLBAR_TITLE", getToolbarTitle());
        startActivityForResult(intentPickContact, PICK_CONTACT);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // Picks already in contactList, judged by ContactItem equality, are skipped so
                    // they are not inserted twice; picking A and B when A is listed inserts only
                    // B.
                    ArrayList<ContactItem> selectedContactList = (ArrayList<ContactItem>) data.getSerializableExtra("Selected_Contact_List");
                    Log.d(TAG, "Select : " + selectedContactList.size());
                    for (ContactItem contactItem : selectedContactList) {
                        if (!contactList.contains(contactItem)) {
                            contactList.add(contactItem);
                            dataHelper.insertContact(tbl_name, contactItem);
                            dataHelper.checkIsDataExist(tbl_name, "CONTACT_NUMBER", contactItem.getNumber());
                        }
                    }
                    // Reloads from the table so the in-memory additions are replaced by stored
                    // rows with their ids and resolved names.
                    getContactList();
                }
                break;
        }
    }

    //----------------------- Call Back -----------------------------//
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Outside selection mode a tap builds a delete confirmation; inside it, the tap toggles
        // the row like a long press.
        if (mActionMode == null) {
            ConfirmDialog deleteDialog = new ConfirmDialog(this, getString(R.string.dialog_cofirm_delete_title), getString(R.string.str_ok), getString(R.string.str_cancel));
            deleteDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                // Deletes by id from the table, then removes the same object from the adapter,
                // using the position captured when the row was tapped.
                @Override
                public void onConfirm() {
                    //Delete from DB
                    dataHelper.deleteContact(tbl_name, contactList.get(position).getId());

                    //Remove from Memory
                    contactListAdapter.remove(contactList.get(position));
                    // Shows the empty text again if that was the last row.
                    refreshLayout();
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            onListItemSelect(position);
        }
    }

    /**
     * Toggles one row and keeps the action mode in step with the count: the first selection starts
     * it with title "1 selected", and deselecting the last row finishes it.
     */
    private void onListItemSelect(int position) {
        contactListAdapter.toggleSelection(position);
        boolean hasCheckedItems = contactListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            setStatusBarColor(true);
            mActionMode = startActionMode(new ActionModeCallback());
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            // onDestroyActionMode also clears this field when finish runs.
            mActionMode = null;
        }

        if (mActionMode != null) {
            setStatusBarColor(true);
            mActionMode.setTitle(String.valueOf(contactListAdapter.getSelectedCount()) + " selected");
        }
    }

    /**
     * Refills the shared list without notifying the adapter itself; each of the n GetNameTasks
     * notifies on completion, so n contacts cause n sorts and redraws.
     */
    private void getContactList() {
        contactList.clear();
        contactList.addAll(dataHelper.getContactList(tbl_name));
        for (ContactItem contactItem : contactList) {
            new GetNameTask(contactItem).execute();
        }
    }

    private void refreshLayout() {
        if (contactListAdapter == null || contactListAdapter.isEmpty()) {
            tvNoItems.setVisibility(View.VISIBLE);
        } else {
            tvNoItems.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the contact name for one item's number off the main thread, then updates that item
     * and redraws the list on the main thread.
     */
    class GetNameTask extends AsyncTask<Void, Void, String> {
        private String number;
        private ContactItem contactItem;

        public GetNameTask(ContactItem contactItem) {
            this.contactItem = contactItem;
        }

        @Override
        protected String doInBackground(Void... voids) {
            number = contactItem.getNumber();
            String name = CommonUtils.getContactName(ContactListActivity.this, number);
            // Falls back to the number when the lookup returns null, which onPostExecute then
            // treats as unsaved.
            return name == null ? number : name;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Trimmed comparison: a result equal to the number, either the fallback or a name
            // identical to it, gets the unsaved label; "555 0100 " against "555 0100" counts as
            // unsaved.
            if (result != null && !result.trim().equals(number.trim())) {
                Log.d(TAG, "onPostExecute: result");
                contactItem.setName(result);
            } else {
                Log.d(TAG, "onPostExecute: Unsaved");
                contactItem.setName(getString(R.string.contact_unsaved));
            }
            // Sorting after every task keeps the list in name order as names arrive one by one.
            Collections.sort(contactList, new ContactComparator());
            contactListAdapter.notifyDataSetChanged();
            refreshLayout();
        }
    }

    class ContactComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            // String.compareTo is case-sensitive, so uppercase letters come first: "Zed" sorts
            // before "adam".
            return o1.getName().compareTo(o2.getName());
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_contact, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    ConfirmDialog deleteDialog = new ConfirmDialog(ContactListActivity.this, getString(R.string.dialog_cofirm_delete_title), getString(R.string.str_ok), getString(R.string.str_cancel));
                    deleteDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Keys are adapter positions in ascending order, so walking backwards
                            // removes higher positions first; with rows 1 and 3 selected, row 3
                            // goes before row 1, while removing 1 first would shift the old row 4
                            // into position 3.
                            SparseBooleanArray selected = contactListAdapter.getSelectedIds();
                            //Reverse order in order to prevent mis index after remove
                            for (int i = selected.size() - 1; i >= 0; i--) {
                                if (selected.valueAt(i)) {
                                    ContactItem selectedItem = contactListAdapter.getItem(selected.keyAt(i));
                                    //Remove from Memory
                                    contactListAdapter.remove(selectedItem);
                                    //Delete from DB
                                    dataHelper.deleteContact(tbl_name, selectedItem.getId());

                                }
                            }
                            // Close CAB
                            mode.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // True marks the delete item handled; any other item returns false.
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs on mode.finish or when the user closes the bar: restores the status bar, clears
            // selection, nulls mActionMode so taps return to single delete, and updates the empty
            // text after deletions.
            setStatusBarColor(false);
            contactListAdapter.removeSelection();
            mActionMode = null;
            refreshLayout();
        }
    }
}
