/*
 * Builds a single-choice dialog of files, taken from a folder under external storage, whose names
 * end with the DFU suffix from SettingsHelper. The choice is passed to the listener as its index
 * together with the File. When nothing matches, the dialog only shows a message naming the folder.
 */
package file;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the files of args "fileDir" (relative to external storage) that end with the DFU file
 * suffix; a pick goes to the listener.
 */
public class FileDialogFragment extends DialogFragment {
    /**
     * Set only through newInstance; when it is null, a pick is ignored.
     */
    private OnFileSelectedListener listener;

    public interface OnFileSelectedListener {
        void onFileSelected(int fileIndex, File file);
    }

    public static FileDialogFragment newInstance(Bundle args, OnFileSelectedListener listener) {
        FileDialogFragment fragment = new FileDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing "fileDir" argument gives "", which is the external storage root itself.
        File dir = new File(Environment.getExternalStorageDirectory(), requireArguments().getString("fileDir", ""));
        String suffix = SettingsHelper.Companion.getInstance().getDfuFileSuffix();
        // The match is case-sensitive. listFiles gives null when the path is not a readable
        // folder, and that case gets the same message as an empty one.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.rtk_dfu_title_select_file);
        if (files == null || files.length == 0) {
            return builder.setMessage(getString(R.string.rtk_dfu_no_file, dir.getPath())).create();
        }
        // Sorted by path, so the index passed on is the position in this sorted list.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        // which indexes names and files alike, because both arrays were filled in the same order.
        return builder.setItems(names, (dialog, which) -> {
            if (listener != null) {
                listener.onFileSelected(which, files[which]);
            }
        }).create();
    }
}
