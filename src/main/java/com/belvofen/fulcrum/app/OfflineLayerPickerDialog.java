/*
 * Lets the user browse external storage and pick a single file, starting at the external storage
 * root and moving one directory per step. List taps, the navigate-up control and the back button
 * all go through onFileSelected. A directory there becomes the current one and the list is
 * refilled by reloadDirectory, while anything else goes to the listener and closes the dialog. The
 * "isAttachment" argument chooses between listing only directories and .mbtiles files or every
 * readable, non-hidden entry, and also picks the title and empty text. The current path is
 * restored after recreation from the saved instance state.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvofen.fulcrum.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class OfflineLayerPickerDialog extends ThemedDialogFragment {

    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }

    private static final String STATE_CURRENT_PATH = "STATE_CURRENT_PATH";

    /**
     * Layer mode keeps readable, non-hidden directories so browsing can continue, plus names
     * ending in ".mbtiles" (case-sensitive, so "map.MBTILES" is left out).
     */
    private final FileFilter mFileFilter = file -> !file.isHidden()
            && file.canRead()
            && (file.isDirectory() || file.getName().endsWith(".mbtiles"));

    /**
     * Attachment mode keeps every readable, non-hidden entry, whether file or directory.
     */
    private final FileFilter mFileFilterAttachment = file -> !file.isHidden()
            && file.canRead();

    /**
     * The directory on screen, set in onCreate; just before dismissal it holds the chosen file
     * instead.
     */
    private File mCurrentFile;
    private Boolean mIsAttachment = false;
    private OnFileSelectedListener mListener;
    private TextView mPathTextView;
    private DirectoryListAdapter mDirectoryListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean yields false when the key is absent, so missing arguments mean layer
            // mode.
            mIsAttachment = bundle.getBoolean("isAttachment");
        }
        setTitle(mIsAttachment ? R.string.record_attachment_picker_title : R.string.offline_layer_picker_title);
        setNegativeButtonText(R.string.cancel);
        setCancelable(false);

        // Default start directory, replaced below by a saved path when the dialog is recreated.
        mCurrentFile = Environment.getExternalStorageDirectory();

        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CURRENT_PATH);
            // TextUtils.isEmpty covers both a missing and an empty saved path.
            if (!TextUtils.isEmpty(path)) {
                mCurrentFile = new File(path);
            }
        }

        // Created before the view so onCreateContentView can attach it; it stays empty until
        // onViewCreated calls reloadDirectory.
        mDirectoryListAdapter = new DirectoryListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_offline_layer_picker, container, false);
        TextView emptyView = view.findViewById(android.R.id.empty);
        emptyView.setText(mIsAttachment ? R.string.offline_attachment_picker_empty : R.string.offline_layer_picker_empty);
        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(mDirectoryListAdapter);
        listView.setOnItemClickListener((adapterView, view1, i, l) -> onFileSelected((File) adapterView.getItemAtPosition(i)));
        listView.setEmptyView(emptyView);
        view.findViewById(R.id.file_picker_navigate_up).setOnClickListener(v -> {
            // getParentFile returns null at the filesystem root, so the up control does nothing
            // there.
            File parent = mCurrentFile.getParentFile();
            if (parent != null) {
                onFileSelected(parent);
            }
        });
        // Must be assigned before reloadDirectory runs, because that method writes the path into
        // it.
        mPathTextView = view.findViewById(R.id.text_working_directory);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadDirectory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is kept; the listener is not stored, so after recreation it is null until
        // setListener is called again.
        outState.putString(STATE_CURRENT_PATH, mCurrentFile.getAbsolutePath());
    }

    /**
     * Anything that is not a directory, including a path that no longer exists, counts as the
     * final choice. For example, tapping "maps" under /sdcard shows /sdcard/maps, and tapping
     * "city.mbtiles" there reports that file and dismisses.
     */
    public void onFileSelected(File file) {
        mCurrentFile = file;
        if (!file.isDirectory()) {
            if (mListener != null) {
                mListener.onFileSelected(mCurrentFile);
            }
            dismiss();
        }
        else {
            reloadDirectory();
        }
    }

    public void setListener(OnFileSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        dismiss();
    }

    @Override
    protected boolean onBackButtonClicked() {
        super.onBackButtonClicked();
        // Back moves up one level instead of closing, and dismisses only at the root where there
        // is no parent. It returns true in every case.
        File parent = mCurrentFile.getParentFile();
        if (parent != null) {
            onFileSelected(parent);
        } else {
            dismiss();
        }
        return true;
    }

    private void reloadDirectory() {
        // Cleared first so an empty or unreadable directory shows the empty view rather than stale
        // rows.
        mDirectoryListAdapter.clear();
        if (mCurrentFile != null) {
            mPathTextView.setText(mCurrentFile.getPath());
            // listFiles returns null when the path is not a readable directory, which the check
            // below handles.
            File[] files = mIsAttachment ? mCurrentFile.listFiles(mFileFilterAttachment)
                    : mCurrentFile.listFiles(mFileFilter);
            if (files != null && files.length > 0) {
                // File ordering compares full paths, so within one directory entries sort by name
                // as plain strings, with directories mixed in among files.
                Arrays.sort(files);
                mDirectoryListAdapter.addAll(files);
            }
        }
    }

    /**
     * Shows each File as its bare name in the stock one-line row, with a folder icon for
     * directories.
     */
    private static class DirectoryListAdapter extends ArrayAdapter<File> {

        public DirectoryListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            File item = getItem(position);
            textView.setText(item != null ? item.getName() : null);
            if (item != null && item.isDirectory()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
                textView.setCompoundDrawablePadding(15);
            } else {
                // Rows are recycled, so the icon must be cleared, or a file row reused from a
                // directory row would keep the folder.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Fixed 20-pixel side padding, while the layout's top and bottom padding stay as they
            // are.
            int padding = 20;
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
            return view;
        }
    }

}
