package com.zalnebex.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;

/**
 * Base of the sub-screens: the preferences, a toolbar with a title and an up arrow that closes the
 * screen, and the status bar colour.
 */
public class BaseSubActivity extends ActionBarActivity {

    protected CommonSharedPreferences pref;
    private String toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = CommonSharedPreferences.getInstance(this);
    }

    public void initToolbar(String title) {
        toolbarTitle = title;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Colours the status bar for the normal or the action-mode state, on SDKs that have one.
     */
    public void setStatusBarColor(boolean isActionMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(
                    isActionMode ? R.color.colorActionModeDark : R.color.colorPrimaryDark));
        }
    }

    /**
     * A key of Constants.languageMap, else Constants.LANGUAGE_DEFAULT.
     */
    public String getDeviceLanguage() {
        return ((SmartApplication) getApplication()).getDeviceLanguage();
    }
}
