/*
 * Holds app-wide constants: the default recording folder, the default audio source and output
 * format, code values for grouping, start mode and default recording mode, store and contact
 * strings, a language code table, intent extra names and preference key names. Three defaults are
 * read from the static label lists in SmartApplication, so loading this class also loads those
 * lists and takes whatever keys they hold at that moment. getColorList is the only method, and it
 * reads an integer array resource from the given context.
 */
package com.zalnebex.app;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.free.callrecorder.R;

import java.io.File;
import java.util.LinkedHashMap;

public class Constants {
    /**
     * Evaluated once at class load from the external storage root, e.g. a root of
     * /storage/emulated/0 gives /storage/emulated/0/Call Recording; the folder name contains a
     * space.
     */
    public static final String RECORDING_PATH_DEFAULT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Call Recording";
    /**
     * The source labelled as default in SmartApplication.audioSourceList.
     */
    public static final int AUDIO_SOURCE_DEFAULT = MediaRecorder.AudioSource.VOICE_CALL;
    /**
     * Must stay a key of SmartApplication.audioTypeList, which uses this value as the key of its
     * default entry.
     */
    public static final int AUDIO_OUTPUT_DEFAULT = MediaRecorder.OutputFormat.THREE_GPP;

    public class GroupBy {
        public static final int DATE = 0;
        public static final int CONTACT = 1;
    }

    public class StartRecordingMode {
        public static final int AUTOMATIC = 0;
        public static final int MANUAL = 1;
    }

    public class DefaultMode {
        public static final int RECORD_ALL = 0;
        public static final int IGNORE_ALL = 1;
        public static final int CONTACT = 2;
        public static final int NON_CONTACT = 3;
    }

    public class Links {
        public static final String STORE_PREFIX = "https://play.google.com/store/apps/details?id=";
        public static final String PACKAGE_FREE = "com.free.callrecorder";
        public static final String PACKAGE_PRO = "com.cr.premium.callrecorder";
        public static final String DEVELOPER_LINK = "https://play.google.com/store/apps/developer?id=Sample+Studio";
        public static final String EMAIL = "support@mail.example";
    }

    /**
     * Insertion order is kept, so iteration follows the listed order; keys are the two-letter
     * codes compared with Locale.getLanguage() in SmartApplication.getDeviceLanguage, and a device
     * language missing here falls back to LANGUAGE_DEFAULT.
     */
    public static final LinkedHashMap<String, String> languageMap = new LinkedHashMap<String, String>()
    {
        {
            put("en", "English");
            put("es", "Español");
            put("fr", "Français");
            put("pt", "Português");
            put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
            put("vi", "Tiếng Việt");
            put("ar", "العربية");
            put("hi", "हिन्दी");
        }
    };
    
    /**
     * Must be a key of languageMap, since it is the fallback whenever the device language is not
     * listed there.
     */
    public static final String LANGUAGE_DEFAULT = "en";
    /**
     * SparseArray keeps its keys sorted, so keyAt picks by ascending key: keyAt(0) of
     * startRecordingList is AUTOMATIC (0), keyAt(2) of inboxSizeList (10, 20, 50, ...) is 50, and
     * keyAt(0) of defaultModeList is RECORD_ALL (0). Adding a smaller key to any of those lists
     * changes these defaults.
     */
    public static final int START_RECORDING_DEFAULT = SmartApplication.startRecordingList.keyAt(0);
    public static final int INBOX_SIZE_DEFAULT = SmartApplication.inboxSizeList.keyAt(2);
    public static final int DEFAULT_MODE_DEFAULT = SmartApplication.defaultModeList.keyAt(0);

    public static final boolean IS_PRO_VERSION = false;

    public static final String SELECTED_CONTACT_LIST_KEY = "Selected_Contact_List";
    public static final String CONTACT_INTENT = "CONTACT_INTENT";
    public static final String TOOLBAR_TITLE = "TOOLBAR_TITLE";
    public static final String HISTORY_SERIALIZABLE = "History_serializable";

    public static final String INTENT_EXTRA_NUMBER_KEY = "calling_number";
    public static final String INTENT_EXTRA_CALL_TYPE = "call_type";
    public static final String INTENT_EXTRA_IS_SAVE_KEY = "need_save_key";
    public static final String INTENT_EXTRA_REQUEST_CODE = "resquest_code";

    /**
     * Reads the array from the context's resources on each call.
     */
    public static int[] getColorList(Context context) {
        return context.getResources().getIntArray(R.array.avatar_color_list);
    }


    /**
     * The string values, not the field names, are the stored preference keys: PREF_DEFAULT_MODE is
     * stored as DEFAULT_MODE and PREF_INBOX_SIZE as INBOX_SIZE, so changing a value leaves earlier
     * saved settings unread.
     */
    public class SharedPreferencesKeyString {
        public static final String PREF_LANGUAGE = "PREF_LANGUAGE";
        public static final String PREF_START_RECORDING_MODE = "PREF_START_RECORDING_MODE";
        public static final String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
        public static final String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";
        public static final String PREF_PIN = "PREF_PIN";
        public static final String PREF_PLAYER = "PREF_PLAYER";
        public static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
        public static final String PREF_PASSWORD = "PREF_PASSWORD";
        public static final String PREF_GROUP_BY = "PREF_GROUP_BY";
        public static final String PREF_NOTIFICATION = "PREF_NOTIFICATION";
        public static final String PREF_RATE = "PREF_RATE";
        public static final String PREF_DEFAULT_MODE = "DEFAULT_MODE";
        public static final String PREF_RECORDING_PATH = "PREF_RECORDING_PATH";
        public static final String PREF_INBOX_SIZE = "INBOX_SIZE";
    }

    public static Constants instance;
}
