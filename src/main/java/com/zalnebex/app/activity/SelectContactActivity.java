/*
 * Lets the user pick one or more phone contacts and returns them to the calling activity. On
 * creation, GetContactListTask queries the contacts provider off the main thread and strips
 * whitespace and hyphens from each number. Each contact is sent to the main thread, where it is
 * added to contactList unless contains() already finds it. When the query ends the list is sorted
 * by name and given to a new SelectContactAdapter, and taps then toggle selection. The done menu
 * item returns the selected items under "Selected_Contact_List" with RESULT_OK. If nothing is
 * selected, or the cancel button is pressed, the activity just finishes without setting a result.
 */
package com.zalnebex.app.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.free.callrecorder.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.adapter.SelectContactAdapter;
import com.zalnebex.app.datamodel.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectContactActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SelectContactActivity";
    private ListView contactListView;
    private List<ContactItem> contactList = new ArrayList<>();
    private ProgressDialog pdLoading;
    private SelectContactAdapter contactListAdapter;
    /**
     * CONTACT_ID is requested as well, but only the display name and number columns are read.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_contact_bt_cancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        pdLoading = new ProgressDialog(this);
        // The toolbar title comes from the "TOOLBAR_TITLE" extra supplied by the caller.
        initToolbar(getIntent().getStringExtra("TOOLBAR_TITLE"));
        setStatusBarColor(false);
        initView();
    }

    private void initView() {
        contactListView = (ListView) findViewById(R.id.select_contact_listview);
        contactListView.setOnItemClickListener(this);
        findViewById(R.id.select_contact_bt_cancel).setOnClickListener(onClickListener);
        new GetContactListTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.contact_chooser_done:
                boolean hasCheckedItems = false;
                // Before the contacts have loaded there is no adapter, and nothing is selected.
                if (contactListAdapter != null && contactListAdapter.getSelectedCount() > 0) {
                    hasCheckedItems = true;
                }
                if (hasCheckedItems) {
                    SparseBooleanArray selected = contactListAdapter.getSelectedIds();
                    ArrayList<ContactItem> selectedList = new ArrayList<>();
                    // SparseBooleanArray keeps its keys in ascending order, so walking from the
                    // end adds the selected contacts from the highest list position to the lowest,
                    // which is reverse name order.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            ContactItem selectedItem = contactListAdapter.getItem(selected.keyAt(i));
                            selectedList.add(selectedItem);
                        }
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("Selected_Contact_List", selectedList);
                    setResult(RESULT_OK, resultIntent);
                }
                // Reached whether or not anything was selected. Without setResult the caller
                // receives the default RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        contactListAdapter.toggleSelection(position);
    }

    class ContactComparator implements Comparator<ContactItem>
    {
        /**
         * Uses String.compareTo, so the order is by character code and is case-sensitive, placing
         * uppercase initials before lowercase ones.
         */
        @Override public int compare(ContactItem left, ContactItem right) {
            return left.getName().compareTo(right.getName());
        }
    }

    class GetContactListTask extends AsyncTask<Void, ContactItem, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is emptied on the worker thread before any progress update can add to it.
            contactList.clear();
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    null);
            if (cur.getCount() > 0) {
                try {
                    final int nameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    final int numberIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    while (cur.moveToNext()) {
                        String name = cur.getString(nameIndex);
                        String number = cur.getString(numberIndex);
                        // For example, "12 34-56" becomes "123456", so the same number written in
                        // different ways can match when duplicates are checked.
                        number = number.replaceAll("\\s", "");
                        number = number.replaceAll("-", "");
                        Log.d(TAG, "GET: " + number);
                        ContactItem contactItem = new ContactItem(name, number);
                        // Each contact is handed to onProgressUpdate on the main thread instead of
                        // being added from this worker thread.
                        publishProgress(contactItem);
                    }
                } finally {
                    cur.close();
                }
            } else {
                cur.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ContactItem... values) {
            synchronized (contactList) {
                // Duplicates are skipped by contains(), which relies on ContactItem's equals.
                if (!contactList.contains(values[0])) {
                    contactList.add(values[0]);
                }
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is created only here, after every contact has been added and sorted.
            // Until then onOptionsItemSelected sees a null adapter.
            Collections.sort(contactList, new ContactComparator());
            contactListAdapter = new SelectContactAdapter(SelectContactActivity.this, 0, contactList);
            contactListView.setAdapter(contactListAdapter);
            if(pdLoading !=null && pdLoading.isShowing()){
                pdLoading.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
