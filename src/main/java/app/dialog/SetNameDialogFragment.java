package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.realsil.android.bbproapplication.R;

/**
 * Takes a new device name. The checkboxes pick its kind: LE (type 0) or BR/EDR (type 1); the field
 * starts with that kind's previous name from the arguments "previousLeName"/"previousBrEdrName".
 */
public class SetNameDialogFragment extends DialogFragment {
    public interface OnNameSetListener {
        void onNameSet(int type, String name);
    }

    private OnNameSetListener listener;

    public static SetNameDialogFragment newInstance(Bundle args, OnNameSetListener listener) {
        SetNameDialogFragment fragment = new SetNameDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_name, container, false);
        EditText nameView = view.findViewById(R.id.et_change_name);
        CheckBox le = view.findViewById(R.id.cb_changename_ble);
        CheckBox brEdr = view.findViewById(R.id.cb_changename_bredr);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        nameView.setText(args.getString("previousBrEdrName"));
        le.setOnCheckedChangeListener((b, checked) -> {
            brEdr.setChecked(!checked);
            nameView.setText(args.getString(checked ? "previousLeName" : "previousBrEdrName"));
        });
        brEdr.setOnCheckedChangeListener((b, checked) -> le.setChecked(!checked));
        view.findViewById(R.id.bt_change_name).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNameSet(le.isChecked() ? 0 : 1, nameView.getText().toString());
            }
        });
        return view;
    }
}
