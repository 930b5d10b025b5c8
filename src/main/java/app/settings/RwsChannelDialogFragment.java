package app.settings;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.realsil.android.bbproapplication.R;

/** Lists the channel settings (rws_channel_0/1/2); a tap hands its position to the listener. */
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
        String[] names = {getString(R.string.rws_channel_0), getString(R.string.rws_channel_1),
                getString(R.string.rws_channel_2)};
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.settings_rws_channel)
                .setItems(names, (dialog, which) -> listener.onChannelSelected(which))
                .create();
    }
}
