/*
 * Preference screen activity that declares three preference key strings, identical to those in
 * Constants.
 */
package com.zalnebex.app;

public class Preferences extends android.preference.PreferenceActivity {

    public static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
    public static final String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
    public static final String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";

}
