package app.settings;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.GarbeTraManager;

/**
 * Offers the two channels the swap (MMI 0x74) moves between (rws_channel_0/1), the current one
 * checked; only a tap on the other one is handed to the listener.
 */
public class RwsChannelDialogFragment extends DialogFragment {
    public interface OnChannelSelectedListener {
        void onChannelSelected(int rwsChannel);
    }

    private OnChannelSelectedListener listener;

    public static RwsChannelDialogFragment newInstance(Bundle args, OnChannelSelectedListener listener) {
        RwsChannelDialogFragment fragment = new RwsChannelDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = {getString(R.string.rws_channel_0), getString(R.string.rws_channel_1)};
        byte current = GarbeTraManager.getInstance(requireContext()).getRwsChannel();
        int checked = current == 0x12 ? 0 : current == 0x21 ? 1 : -1;
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.settings_rws_channel)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    if (which == 1 - checked) {
                        listener.onChannelSelected(which);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
