/*
 * Hosts a directory-picker fragment and turns its callbacks into this activity's result. onCreate
 * reads the starting path and read-only flag from the launching intent. It adds the fragment only
 * on first creation, so a recreated activity keeps the fragment the system restored. A chosen
 * directory ends the activity with RESULT_CODE_DIR_SELECTED and the path under
 * RESULT_SELECTED_DIR. Cancelling or pressing the up button ends it with RESULT_CANCELED.
 */
package com.zalnebex.app.choosefolder;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;

import com.free.callrecorder.R;
import com.zalnebex.app.BaseSubActivity;

public class DirectoryChooserActivity extends BaseSubActivity
        implements DirectoryChooserFragment.OnFragmentInteractionListener {
    /**
     * Value 1 is not RESULT_OK (-1), so callers must compare the result code against this
     * constant.
     */
    public static final int RESULT_CODE_DIR_SELECTED = 1;
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final String EXTRA_ALLOW_READ_ONLY_DIRECTORY = "allow_read_only_directory";
    public static final String CURRENT_PATH = "current_path";
    public static final String EXTRA_INITIAL_DIRECTORY = "initial_directory";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_chooser_activity);

        initToolbar(getString(R.string.select_dir_title));
        // The same path is passed to newInstance as both of its first two arguments.
        String path = getIntent().getStringExtra(CURRENT_PATH);
        Log.d("TEST", "Current Path: " + path);
        // Defaults to false when the launching intent lacks the extra.
        boolean isReadOnly = getIntent().getBooleanExtra(EXTRA_ALLOW_READ_ONLY_DIRECTORY, false);
        if (savedInstanceState == null) {
            FragmentManager manager = getFragmentManager();

            DirectoryChooserFragment newFragment =
                    DirectoryChooserFragment.newInstance(path, path, isReadOnly);

            manager.beginTransaction().add(R.id.main, newFragment).commit();
        }
    }

    void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme provides no framework action bar.
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is treated as a cancel, not as normal up navigation.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        Intent result = new Intent();
        result.putExtra(RESULT_SELECTED_DIR, path);
        // The result is delivered to the caller once finish() runs.
        setResult(RESULT_CODE_DIR_SELECTED, result);
        finish();
    }

    @Override
    public void onCancelChooser() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
