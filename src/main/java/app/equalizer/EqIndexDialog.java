/*
 * Dialog fragment that lists the EQ indexes enabled in the stored mask and reports which one the
 * user picks. newInstance attaches optional arguments and the pick listener. onCreateDialog
 * inflates the layout and builds the list from AppPref's EQ index mask through
 * EqIndexHelper.buildIndexList. It then wires the adapter so that a row click forwards the entity
 * to the listener and closes the dialog.
 */
package app.equalizer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.model.EqIndex;

import app.config.AppPref;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatDialogFragment;

import decoration.SpacingItemDecoration;

public class EqIndexDialog extends AppCompatDialogFragment
{

    public RecyclerView listView;
    public EqIndexAdapter indexAdapter;
    /**
     * Held only in this field and not in the arguments Bundle; onIndexSelected checks it for null
     * before calling it.
     */
    public EqIndexPickListener listener;

    public TextView titleView;

    public static EqIndexDialog newInstance(final Bundle bundle, final EqIndexPickListener listener)
    {
        EqIndexDialog dialog = new EqIndexDialog();
        if (bundle != null)
        {
            dialog.setArguments(bundle);
        }

        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is passed because the view is handed to AlertDialog.Builder, which hosts it
        // itself.
        View layout = inflater.inflate(R.layout.dialogview_set_language, null);

        titleView = layout.findViewById(com.realsil.sdk.dfu.support.R.id.tv_title);
        listView = layout.findViewById(R.id.listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        // Adds a gap of 8 between vertically stacked rows.
        final SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getContext(),
                RecyclerView.VERTICAL, 8);
        listView.addItemDecoration(itemDecoration);

        titleView.setText("EQ Index");
        indexAdapter = new EqIndexAdapter(getContext(),
                EqIndexHelper.buildIndexList(getContext(), AppPref.getInstance().getEqIndexMask()));
        indexAdapter.setIndexListener(new EqIndexAdapter.EqIndexSelectListener()
        {
            @Override
            public void onIndexSelected(EqIndex entity)
            {
                if (entity != null && listener != null)
                {
                    listener.onIndexPicked(entity);
                }
                // Dismisses even when the entity or the listener is null, so any row click closes
                // the dialog.
                dismiss();
            }
        });
        listView.setAdapter(indexAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        return builder.create();
    }

    public interface EqIndexPickListener
    {
        void onIndexPicked(EqIndex entity);
    }
}
