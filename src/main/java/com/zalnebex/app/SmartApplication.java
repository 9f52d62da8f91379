/*
 * Application class that sets up language and fonts when the process starts. onCreate first
 * obtains the shared preferences helper, then refreshLanguage picks the saved or device language,
 * applies it to the JVM default locale and the base resources, and rebuilds the static label lists
 * from string resources in that language; finally the bundled Roboto fonts replace the platform
 * default typefaces by reflection. The static lists begin with English labels at class load, and
 * Constants reads its default keys from them; later rebuilds swap in new arrays with the same
 * keys, so only the labels change.
 */
package com.zalnebex.app;

import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;

import java.util.Locale;

public class SmartApplication extends MultiDexApplication {

    /**
     * These English labels exist from class load until initConstantList replaces the whole array;
     * keys stay sorted, so keyAt(0) is AUTOMATIC.
     */
    public static SparseArray<String> startRecordingList = new SparseArray<String>(){{
        put(Constants.StartRecordingMode.AUTOMATIC, "Automatic");
        put(Constants.StartRecordingMode.MANUAL, "Manual (by pressing button)");
    }};

    /**
     * VOICE_COMMUNICATION is added only on Honeycomb or newer, the level where that audio source
     * constant exists.
     */
    public static SparseArray<String> audioSourceList = new SparseArray<String>(){{
            put(MediaRecorder.AudioSource.VOICE_CALL, "Voice Call (Default)");
            put(MediaRecorder.AudioSource.MIC, "Mic");
            put(MediaRecorder.AudioSource.VOICE_UPLINK, "Voice UpLink");
            put(MediaRecorder.AudioSource.VOICE_DOWNLINK, "Voice DownLink");
            put(MediaRecorder.AudioSource.VOICE_RECOGNITION, "Voice Recognition");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            put(MediaRecorder.AudioSource.VOICE_COMMUNICATION, "Voice Communication");
        }
    }};

    public static SparseArray<String> audioTypeList = new SparseArray<String>(){{
        put(Constants.AUDIO_OUTPUT_DEFAULT, "3GP (Default)");
        put(MediaRecorder.OutputFormat.MPEG_4, "MP4");
    }};

    /**
     * Keys are sorted as 10, 20, 50 and so on, which makes Constants.INBOX_SIZE_DEFAULT (keyAt(2))
     * equal 50; initConstantList does not rebuild this list.
     */
    public static SparseArray<String> inboxSizeList = new SparseArray<String>(){{
        put(10, "10");
        put(20, "20");
        put(50, "50");
        put(100, "100");
        put(200, "200");
        put(500, "500");
        put(1000, "1000");
    }};

    public static SparseArray<String> defaultModeList = new SparseArray<String>(){{
        put(Constants.DefaultMode.RECORD_ALL, "Record all");
        put(Constants.DefaultMode.IGNORE_ALL, "Ignore all");
        put(Constants.DefaultMode.CONTACT, "Contacts");
        put(Constants.DefaultMode.NON_CONTACT, "Non-Contacts");
    }};

    public static SparseArray<String> dateList;

    /**
     * Null until onCreate assigns it.
     */
    public CommonSharedPreferences pref;
    private String languageSelectedKey;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before refreshLanguage, which reads the language from pref.
        pref = CommonSharedPreferences.getInstance(this);
        refreshLanguage();
        setDefaultFont();
    }

    /**
     * Replaces four lists with new arrays keyed as before, so stored preference values still
     * match; labels come from getString and therefore follow the locale set just before, though
     * some labels stay as literals. Callers holding a reference to an old array keep its old
     * labels.
     */
    private void initConstantList() {
        startRecordingList = new SparseArray<String>(){{
            put(Constants.StartRecordingMode.AUTOMATIC, getString(R.string.start_mode_automatic));
            put(Constants.StartRecordingMode.MANUAL, getString(R.string.start_mode_manual));
        }};

        audioSourceList = new SparseArray<String>(){{
            put(MediaRecorder.AudioSource.VOICE_CALL, getString(R.string.audio_source_voice_call));
            put(MediaRecorder.AudioSource.MIC, "Mic");
            put(MediaRecorder.AudioSource.VOICE_UPLINK, "Voice UpLink");
            put(MediaRecorder.AudioSource.VOICE_DOWNLINK, "Voice DownLink");
            put(MediaRecorder.AudioSource.VOICE_RECOGNITION, "Voice Recognition");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                put(MediaRecorder.AudioSource.VOICE_COMMUNICATION, "Voice Communication");
            }
        }};

        audioTypeList = new SparseArray<String>(){{
            put(Constants.AUDIO_OUTPUT_DEFAULT, getString(R.string.file_type_3gp));
            put(MediaRecorder.OutputFormat.MPEG_4, "MP4");
        }};

        defaultModeList = new SparseArray<String>(){{
            put(Constants.DefaultMode.RECORD_ALL, getString(R.string.default_mode_record_all));
            put(Constants.DefaultMode.IGNORE_ALL, getString(R.string.default_mode_ignore_all));
            put(Constants.DefaultMode.CONTACT, getString(R.string.default_mode_contact));
            put(Constants.DefaultMode.NON_CONTACT, getString(R.string.default_mode_non_contact));
        }};
    }

    /**
     * A failure at any step, such as a missing asset or field, is printed and the remaining steps
     * are skipped, leaving later typeface fields unchanged. sDefaults is indexed by style (NORMAL
     * 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3), so normal text gets Regular, bold and italic get
     * Medium, and bold italic gets Bold.
     */
    private void setDefaultFont() {
        try
        {
            final Typeface Roboto_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
            final Typeface Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            final Typeface Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            final Typeface Roboto_Light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            java.lang.reflect.Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
            DEFAULT.setAccessible(true);
            DEFAULT.set(null, Roboto_Regular);

            java.lang.reflect.Field DEFAULTBOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            DEFAULTBOLD.setAccessible(true);
            DEFAULTBOLD.set(null, Roboto_Medium);

            java.lang.reflect.Field TYPEFACES = Typeface.class.getDeclaredField("sDefaults");
            TYPEFACES.setAccessible(true);
            TYPEFACES.set(null, new Typeface[]{Roboto_Regular, Roboto_Medium, Roboto_Medium, Roboto_Bold});

            java.lang.reflect.Field sansSerifDefault = Typeface.class.getDeclaredField("SANS_SERIF");
            sansSerifDefault.setAccessible(true);
            sansSerifDefault.set(null, Roboto_Regular);

            java.lang.reflect.Field serifDefault = Typeface.class.getDeclaredField("SERIF");
            serifDefault.setAccessible(true);
            serifDefault.set(null, Roboto_Light);

            java.lang.reflect.Field monospaceDefault = Typeface.class.getDeclaredField("MONOSPACE");
            monospaceDefault.setAccessible(true);
            monospaceDefault.set(null, Roboto_Medium);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the device language code if languageMap lists it, otherwise LANGUAGE_DEFAULT; e.g. a
     * device set to "de" gets "en".
     */
    public String getDeviceLanguage() {
        Log.d("TEST", "Set locale: getDeviceLanguage");
        String language = Locale.getDefault().getLanguage();
        if (!Constants.languageMap.containsKey(language)) {
            return Constants.LANGUAGE_DEFAULT;
        }
        return language;
    }

    /**
     * Updates both the JVM default locale and the base context configuration, so getString calls
     * made afterwards return strings in the new language.
     */
    private void setLocale(String selectedLocale) {
        Log.d("TEST", "Set locale: " + selectedLocale);
        android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
        locale = new Locale(selectedLocale);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Null until setLocale first runs.
     */
    private static Locale locale;
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Uses the saved PREF_LANGUAGE value, falling back to the device language. The locale must be
     * applied before initConstantList so that the rebuilt labels use it; each call rebuilds the
     * lists again.
     */
    public void refreshLanguage() {
        languageSelectedKey = pref.getString(Constants.SharedPreferencesKeyString.PREF_LANGUAGE, getDeviceLanguage());
        setLocale(languageSelectedKey);
        initConstantList();
    }
}
