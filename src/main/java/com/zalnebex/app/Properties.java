/*
 * Holds further fixed values: preference and intent key strings, request code numbers, and storage
 * paths built from the external storage root under an autoAnswer folder.
 */
package com.zalnebex.app;

import android.os.Environment;

public class Properties {

    public static final int WAIT_TIME = 3000;

    public static final String KEY_STATUS = "key_onoff";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_CURRENT_PAGE = "cur_page";
    public static final String SHARED_SAVED_FILE_PATH = "saved_file_path";

    /**
     * Read once when the class loads; it has no trailing separator, which is why each derived path
     * adds its own slash.
     */
    public static final String APP_EXTERNAL_STORAGE_PATH = Environment
            .getExternalStorageDirectory().getPath();

    /**
     * Derived paths end in a slash, e.g. a root of /sdcard gives /sdcard/autoAnswer/record/, so a
     * file name can be appended directly.
     */
    public static final String APP_DEFAULT_CONTENT_PATH = APP_EXTERNAL_STORAGE_PATH
            + "/autoAnswer/";

    public static final String APP_DEFAULT_RECORD_PATH = APP_DEFAULT_CONTENT_PATH
            + "record/";

    public static final String APP_DEFAULT_INCOMING_PATH = APP_DEFAULT_CONTENT_PATH
            + "incoming/";

    public static final String TEMPLATE_FILE = "Im busy template.m4a";

    public static final String SOUND_AFTER_RECORD_PATH = Properties.APP_EXTERNAL_STORAGE_PATH + "/Sounds/";

    public static final String VOICEMAIL_PREFERENCE = "voiceMailPrefs";

    public static final int ACTIVITY_RECORD_SOUND = 10;

    public static final int RESULT_MYFILES_OPEN = 11;
    public static final String MYFILES_ACTION = "com.sec.android.app.myfiles.PICK_DATA";
    public static final String MYFILES_DEFAULT = "com.sec.android.app.myfiles.VIEW";
    public static final String MYFILES_FOLDER_PATH = "FOLDERPATH";
    public static final String MYFILES_JUST_SELECT_MODE = "JUST_SELECT_MODE";
}
