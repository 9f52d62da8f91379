/*
 * An SQLite helper that stores call-recording history and three phone-number lists: record, ignore
 * and auto-save. The three lists share one column layout. The constructor opens one writable
 * handle, which every query method uses until CloseDB. Any version change drops and recreates all
 * tables, so all data is lost. insertHistory caps the number of unsaved history rows, deleting one
 * old row and its file before each insert. The contact methods take the table name as an argument,
 * so one set of methods serves all three lists.
 */
package com.zalnebex.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalnebex.app.datamodel.ContactItem;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.utils.CommonUtils;

import java.util.ArrayList;

public class DataBaseManager extends SQLiteOpenHelper {
    public static final String TAG = "DataBaseManager";
    private final static String DB_NAME = "DataBase.db";
    /**
     * Changing this number makes onUpgrade drop every table and its rows.
     */
    private final static int DB_VERSION = 8;
    private SQLiteDatabase database;

    public static final String TB_HISTORY = "tbl_History";

    public static final String CL_ID = "_id";
    public static final String CL_NUMBER = "Number";
    public static final String CL_NAME = "Name";
    public static final String CL_TIME = "DateTime";
    public static final String CL_NOTES = "Notes";
    public static final String CL_PATH = "Path";
    public static final String CL_LENGTH = "Length";
    public static final String CL_CALL_TYPE = "Type";
    public static final String CL_SAVED = "isSaved";

    public static final String TB_CONTACT_RECORD = "TB_CONTACT_RECORD";
    public static final String TB_CONTACT_IGNORE = "TB_CONTACT_IGNORE";
    public static final String TB_CONTACT_AUTO_SAVE = "TB_CONTACT_AUTO_SAVE";

    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String CONTACT_NUMBER = "CONTACT_NUMBER";

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";


    // KHỞI TẠO DATA BASE
    public DataBaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getWritableDatabase runs onCreate or onUpgrade on first open, so the schema exists
        // before any method touches the field. It throws if the database cannot be opened.
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The saved flag is stored as the integer 0 or 1, and the date-time as an integer.
        String sqlHistoryTable = "CREATE TABLE " + TB_HISTORY + "("
                + CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CL_NUMBER + " TEXT, "
                + CL_NAME + " TEXT, "
                + CL_TIME + " INTEGER, "
                + CL_NOTES + " TEXT, "
                + CL_PATH + " TEXT, "
                + CL_LENGTH + " INTEGER, "
                + CL_CALL_TYPE + " INTEGER, "
                + CL_SAVED + " INTEGER)";
        db.execSQL(sqlHistoryTable);

        // This table has no UNIQUE constraint, so the same number can be stored more than once.
        // The ignore and auto-save tables reject duplicates.
        String sqlContactRecord = "CREATE TABLE " + TB_CONTACT_RECORD + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTACT_NUMBER + " TEXT)";
        db.execSQL(sqlContactRecord);

        String sqlContactIgnore = "CREATE TABLE " + TB_CONTACT_IGNORE + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTACT_NUMBER + " TEXT, UNIQUE(" + CONTACT_NUMBER + "))";
        db.execSQL(sqlContactIgnore);

        String sqlContactSave = "CREATE TABLE " + TB_CONTACT_AUTO_SAVE + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONTACT_NUMBER + " TEXT, UNIQUE(" + CONTACT_NUMBER + "))";
        db.execSQL(sqlContactSave);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        db.execSQL(DROP_TABLE + TB_HISTORY);
        db.execSQL(DROP_TABLE + TB_CONTACT_RECORD);
        db.execSQL(DROP_TABLE + TB_CONTACT_IGNORE);
        db.execSQL(DROP_TABLE + TB_CONTACT_AUTO_SAVE);
        onCreate(db);
    }

    public void insertHistory(HistoryItem historyItem, int maxInboxSaves) {
        Log.i(TAG, "INSERT TIME DATE");
        // Counts only unsaved rows, so saved recordings never count toward the cap and are never
        // pruned here.
        String Query = "SELECT * FROM " + TB_HISTORY + " WHERE (" + CL_SAVED + " = 0)";
        Cursor cursorHistory = database.rawQuery(Query, null);
        // For example, with maxInboxSaves 5 and 5 unsaved rows, the first row the query returns is
        // deleted, and the insert brings the count back to 5. With 7 unsaved rows, only one is
        // deleted, so the count stays at 7.
        if (cursorHistory != null && cursorHistory.getCount() >= maxInboxSaves) {
            if (cursorHistory.moveToFirst()) {
                int minId = cursorHistory.getInt(cursorHistory.getColumnIndex(CL_ID));
                String sPath = cursorHistory.getString(cursorHistory.getColumnIndex(CL_PATH));
                deleteHistory(minId);
                // The recording file is removed after its row, using the path read before the
                // delete.
                CommonUtils.deleteFile(sPath);
                Log.d("TEST", "MAX INBOX DELETE ID = " + minId);
            }
        }
        cursorHistory.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CL_NUMBER, historyItem.getNumber());
        contentValues.put(CL_NAME, historyItem.getName());
        contentValues.put(CL_TIME, historyItem.getDateTime());
        contentValues.put(CL_NOTES, historyItem.getNotes());
        contentValues.put(CL_PATH, historyItem.getPathRecord());
        contentValues.put(CL_LENGTH, historyItem.getLength());
        contentValues.put(CL_CALL_TYPE, historyItem.getCallType());
        // The boolean becomes 1 or 0 to match the INTEGER column.
        contentValues.put(CL_SAVED, (historyItem.isSaved()) ? 1 : 0);
        // Unlike insert, which returns -1 on failure, insertOrThrow throws an SQLException.
        database.insertOrThrow(TB_HISTORY, null, contentValues);
    }

    public void deleteHistory(int id) {
        database.delete(TB_HISTORY, CL_ID + " =?", new String[]{"" + id});
    }

    public void updateHistory(HistoryItem historyItem) {
        ContentValues values = new ContentValues();
        values.put(CL_NUMBER, historyItem.getNumber());
        values.put(CL_NAME, historyItem.getName());
        values.put(CL_TIME, historyItem.getDateTime());
        values.put(CL_NOTES, historyItem.getNotes());
        values.put(CL_PATH, historyItem.getPathRecord());
        values.put(CL_LENGTH, historyItem.getLength());
        values.put(CL_CALL_TYPE, historyItem.getCallType());
        values.put(CL_SAVED, (historyItem.isSaved()) ? 1 : 0);
        // Matches the row by getId() and overwrites every other column.
        database.update(TB_HISTORY, values, CL_ID + " =?", new String[]{"" + historyItem.getId()});
    }

    public Cursor selectAllHistory() {
        // Returns all rows and columns; the caller must close the cursor.
        return database.query(TB_HISTORY, null, null, null, null, null, null);
    }

    public Cursor SELECTSQL(String SQLquery) {
        // Runs the given SQL as is, with no bind arguments; the caller closes the returned cursor.
        return database.rawQuery(SQLquery, null);
    }

    // insertContact
    public void insertContact(String tbName, ContactItem contact) {
        // SQLException is a RuntimeException, so a duplicate number in a UNIQUE table is logged
        // and skipped instead of being thrown to the caller.
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CONTACT_NUMBER, contact.getNumber());
            database.insertOrThrow(tbName, null, contentValues);
            Log.d(TAG, "insertContact: " + contact.getNumber());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // deleteContact by ID
    public void deleteContact(String tbName, int CONTACT_ID) {
        // The parameter shadows the column-name constant, so the column is qualified with the
        // class name.
        database.delete(tbName, DataBaseManager.CONTACT_ID + " =?", new String[]{"" + CONTACT_ID});
    }

    // deleteContact by Number
    public void deleteContact(String tbName, String CONTACT_NUMBER) {
        // Deletes every row holding this number, which matters in the record table where
        // duplicates are allowed.
        database.delete(tbName, DataBaseManager.CONTACT_NUMBER + " =?", new String[]{"" + CONTACT_NUMBER});
    }

    // updateContact
    public void updateContact(String tbName, ContactItem contact, int CONTACT_ID) {
        ContentValues values = new ContentValues();
        values.put(DataBaseManager.CONTACT_NUMBER, contact.getNumber());
        database.update(tbName, values, DataBaseManager.CONTACT_ID + " =?", new String[]{"" + CONTACT_ID});
    }

    // selectAllContact
    public Cursor selectAllContact(String tbName) {
        return database.query(tbName, null, null, null, null, null, null);
    }

    // getContactList
    public ArrayList<ContactItem> getContactList(String tbName) {
        ArrayList<ContactItem> itemArrayList = new ArrayList<>();
        Cursor cursor = this.selectAllContact(tbName);
        Log.d(TAG, "getContactList: " + tbName + " size: " + cursor.getCount());
        while (cursor.moveToNext()) {
            int contactId = cursor.getInt(cursor.getColumnIndex(DataBaseManager.CONTACT_ID));
            String number = cursor.getString(cursor.getColumnIndex(DataBaseManager.CONTACT_NUMBER));
            // The tables store no names, so each item gets an empty name.
            itemArrayList.add(new ContactItem(contactId, "", number));
            Log.d(TAG, "getContactList: " + number);
        }
        cursor.close();
        return itemArrayList;
    }

    // contact count of a table
    public int getContactCount(String tbName) {
        // Counts by running a query over all rows and closing the cursor, instead of using a COUNT
        // query.
        Cursor c = this.selectAllContact(tbName);
        int count = c.getCount();
        c.close();
        return (count > 0) ? count : 0;
    }

    // checkIsDataExist by field value
    public boolean checkIsDataExist(String TableName, String dbfield, String fieldValue) {
        // Table and column names are pasted into the SQL text; only the value is bound as a
        // parameter.
        String Query = "SELECT * FROM " + TableName + " WHERE (" + dbfield + " = ?)";
        Cursor cursor = database.rawQuery(Query, new String[]{String.valueOf(fieldValue)});
        // One or more matching rows gives true. The cursor is closed on both paths before
        // returning.
        if (cursor.getCount() <= 0) {
            cursor.close();
            Log.d(TAG, "checkIsDataExist " + TableName + " " + dbfield + " " + fieldValue + " FALSE");
            return false;
        }
        cursor.close();
        Log.d(TAG, "checkIsDataExist " + TableName + " " + dbfield + " " + fieldValue + " TRUE");
        return true;
    }

    public void CloseDB() {
        // The check means a second call on an already closed handle does nothing.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
