package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.language.LanguageSettings;

/** Lists the given choices under a title; a tap hands the chosen one to the listener. */
public class SingleChoiceDialogFragment extends DialogFragment {
    public interface OnChoiceSelectedListener {
        void onItemSelected(LanguageSettings.LanguageOption item);
    }

    private String title;
    private ArrayList<LanguageSettings.LanguageOption> items;
    private OnChoiceSelectedListener listener;

    public static DialogFragment newInstance(Bundle args, String title,
            ArrayList<LanguageSettings.LanguageOption> items, OnChoiceSelectedListener listener) {
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        fragment.setArguments(args);
        fragment.title = title;
        fragment.items = items;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(items.get(i).nameRes);
        }
        return new AlertDialog.Builder(requireContext()).setTitle(title)
                .setItems(names, (dialog, which) -> listener.onItemSelected(items.get(which)))
                .create();
    }
}
