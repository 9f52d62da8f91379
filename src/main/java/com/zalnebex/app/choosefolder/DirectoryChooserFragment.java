/*
 * Lets the user walk the folder tree and pick one folder, then reports the choice to the host
 * activity. newInstance packs the selected folder, the initial folder and the read-only flag into
 * the arguments. onCreateView wires the list and the four buttons, then opens the starting folder.
 * openDirectory is the one place that changes currentDirectory: it refreshes the path label and
 * the sorted list of sub-folder names that the adapter shows, and the tap, up and create-folder
 * actions all go through it. The host activity is cast to OnFragmentInteractionListener on every
 * button press, so it must implement that interface.
 */
package com.zalnebex.app.choosefolder;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.callrecorder.R;
import com.zalnebex.app.adapter.FileItemAdapter;
import com.zalnebex.app.dialog.CreateFolderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses folders: opens a sub-folder on a tap, goes up, creates a folder, and hands the chosen
 * folder to its host activity, which implements OnFragmentInteractionListener.
 */
public class DirectoryChooserFragment extends Fragment {
    /**
     * Argument keys: newInstance writes them, and onCreateView and the select button read them
     * back from getArguments().
     */
    private static final String ARG_SELECTED_DIRECTORY = "selected_directory";
    private static final String ARG_INITIAL_DIRECTORY = "initial_directory";
    private static final String ARG_ALLOW_READ_ONLY_DIRECTORY = "allow_read_only_directory";

    /**
     * Backing list shared with the adapter. openDirectory refills it in place, so the adapter
     * keeps the same list object and only needs notifyDataSetChanged.
     */
    private final ArrayList<String> folderNames = new ArrayList<>();
    private FileItemAdapter adapter;
    private TextView tvPath;
    /**
     * The folder being shown. Only openDirectory sets it, and it is the base for tapped names, new
     * folders and the selected path.
     */
    private File currentDirectory;

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(@NonNull String path);

        void onCancelChooser();
    }

    /**
     * A null or missing path becomes new File(""), which is not a directory, so onCreateView falls
     * back to the next candidate.
     */
    public static DirectoryChooserFragment newInstance(String selectedDirectory, String initialDirectory,
                                                       boolean allowReadOnlyDirectory) {
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_DIRECTORY, selectedDirectory);
        args.putString(ARG_INITIAL_DIRECTORY, initialDirectory);
        args.putBoolean(ARG_ALLOW_READ_ONLY_DIRECTORY, allowReadOnlyDirectory);
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_chooser_fragment, container, false);
        tvPath = (TextView) view.findViewById(R.id.directory_chooser_tv_path);
        ListView listView = (ListView) view.findViewById(R.id.directory_chooser_listview);
        // The adapter must exist before openDirectory runs at the end of this method, because
        // openDirectory notifies it.
        adapter = new FileItemAdapter(getActivity(), R.layout.row_dir_item, folderNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position indexes folderNames, which holds bare names, so the child File
                // is rebuilt against the current folder.
                openDirectory(new File(currentDirectory, folderNames.get(position)));
            }
        });
        view.findViewById(R.id.directory_chooser_bt_up).setOnClickListener(onClickListener);
        view.findViewById(R.id.directory_chooser_bt_new_folder).setOnClickListener(onClickListener);
        view.findViewById(R.id.directory_chooser_bt_select).setOnClickListener(onClickListener);
        view.findViewById(R.id.directory_chooser_bt_cancel).setOnClickListener(onClickListener);

        // The initial folder, else the selected one, else the storage root when neither exists.
        File start = new File(getArguments().getString(ARG_INITIAL_DIRECTORY, ""));
        if (!start.isDirectory()) {
            start = new File(getArguments().getString(ARG_SELECTED_DIRECTORY, ""));
        }
        openDirectory(start.isDirectory() ? start : Environment.getExternalStorageDirectory());
        return view;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) getActivity();
            switch (v.getId()) {
                case R.id.directory_chooser_bt_up:
                    // At a root getParentFile() returns null, and the button does nothing.
                    if (currentDirectory.getParentFile() != null) {
                        openDirectory(currentDirectory.getParentFile());
                    }
                    break;
                case R.id.directory_chooser_bt_new_folder:
                    new CreateFolderDialog(getActivity(), new CreateFolderDialog.OnDialogClickListener() {
                        @Override
                        public void onPositiveClick(String folderName) {
                            File folder = new File(currentDirectory, folderName);
                            // mkdir() returns false when the folder already exists, so
                            // isDirectory() still opens it. A name that could not be created and
                            // does not exist leaves the view unchanged.
                            if (folder.mkdir() || folder.isDirectory()) {
                                openDirectory(folder);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }).show();
                    break;
                case R.id.directory_chooser_bt_select:
                    // When the read-only flag is false, a folder the app cannot write to is
                    // refused with a toast, and the chooser stays open.
                    if (getArguments().getBoolean(ARG_ALLOW_READ_ONLY_DIRECTORY) || currentDirectory.canWrite()) {
                        listener.onSelectDirectory(currentDirectory.getAbsolutePath());
                    } else {
                        Toast.makeText(getActivity(), R.string.dir_read_only, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.directory_chooser_bt_cancel:
                    listener.onCancelChooser();
                    break;
            }
        }
    };

    private void openDirectory(File directory) {
        currentDirectory = directory;
        tvPath.setText(directory.getAbsolutePath());
        folderNames.clear();
        // listFiles() returns null when the folder cannot be read; the list is then shown empty
        // instead of failing.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folderNames.add(file.getName());
                }
            }
        }
        // Names sort in String order, so upper-case names come first; for example "Music" sorts
        // before "alarms".
        Collections.sort(folderNames);
        adapter.notifyDataSetChanged();
    }
}
