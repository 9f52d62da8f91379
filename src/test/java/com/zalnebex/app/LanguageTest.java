/*
 * Checks the language setting and the language the app picks on its first start. Tests pick a row
 * from the language popup with chooseLanguage and then read screen labels and the PREF_LANGUAGE
 * preference. A new language finishes the settings screen and starts it again, while picking the
 * current one only closes the popup. The two configured tests set the device locale with
 * Robolectric qualifiers and launch the main screen to see which language it opens in and stores.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings > Language, and the phone's own language at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() {
        Screens.prepare();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tab(Activity main, int position) {
        // Relies on the tab layout holding one strip as its first child, whose children are the
        // tab labels in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(position)).getText().toString();
    }

    private static void chooseLanguage(Activity language, int position) {
        click(language, R.id.setting_language_container);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Clicks a freshly inflated row view, so the choice registers only through a click
        // listener the adapter sets on the row itself.
        click(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void choosingSpanishRestartsTheScreensInSpanish() throws Exception {
        Activity language = Screens.openSetting(R.id.setting_main_language_container);
        assertEquals("English", text(language, R.id.setting_language_tv_second));
        // Position 1 is Spanish; choosing it saves es and closes the screen so it can start again
        // in that language.
        chooseLanguage(language, 1);
        assertEquals("es", CommonSharedPreferences.getInstance(app()).getString("PREF_LANGUAGE", ""));
        assertTrue(language.isFinishing());

        Activity restarted = Screens.openNext(language);
        assertEquals("Idioma", text(restarted, R.id.toolbar_title));
        assertEquals("Español", text(restarted, R.id.setting_language_tv_second));
        // A fresh launch after the change shows the main tabs in Spanish as well.
        Activity main = Screens.launch();
        assertEquals("Bandeja de entrada", tab(main, 0));
        assertEquals("Guardadas", tab(main, 1));
    }

    @Test
    public void sameLanguageOnlyClosesThePopupAndRowsWork() throws Exception {
        Activity language = Screens.openSetting(R.id.setting_main_language_container);
        // Position 0 is English, which is already the current choice.
        chooseLanguage(language, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(language.isFinishing());
        // No restart happens: nothing is started and the screen stays open.
        assertNull(shadowOf(language).getNextStartedActivity());

        click(language, R.id.setting_language_translation_container);
        // The translation row opens a mail composer through a SENDTO intent.
        Intent mail = shadowOf(language).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        click(language, R.id.setting_language_translators_container);
        assertEquals("Updating...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr")
    public void aFrenchPhoneOpensTheAppInFrenchAndKeepsIt() throws Exception {
        // With the device in French on first launch, the app adopts French and saves fr.
        Activity main = Screens.launch();
        assertEquals("Boîte de réception", tab(main, 0));
        assertEquals("fr", CommonSharedPreferences.getInstance(app()).getString("PREF_LANGUAGE", ""));
    }

    @Test
    @Config(qualifiers = "de")
    public void aPhoneInAnotherLanguageOpensTheAppInEnglish() throws Exception {
        // German is expected to fall back to English and save en.
        Activity main = Screens.launch();
        assertEquals("Inbox", tab(main, 0));
        assertEquals("en", CommonSharedPreferences.getInstance(app()).getString("PREF_LANGUAGE", ""));
    }
}
