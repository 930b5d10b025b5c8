/*
 * Lists EqPreset entries with an icon and a name, and shows a status icon on the selected one. A
 * click sets selectedPreset, refreshes every row and then passes the preset to presetListener if
 * one is set.
 */
package app.equalizer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;

public class EqPresetAdapter extends BaseRecyclerViewAdapter<EqPreset, EqPresetAdapter.PresetViewHolder>
{
    /**
     * Compared by reference in onBindViewHolder, so only the very instance held in the list marks
     * a row; null marks none.
     */
    public EqPreset selectedPreset;
    public PresetClickListener presetListener;

    public EqPresetAdapter(Context context, ArrayList<EqPreset> entities)
    {
        super(context, entities);
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, final int position)
    {
        EqPreset entity = getEntity(position);
        holder.icon.setImageResource(entity.iconRes);
        holder.nameView.setText(entity.name);
        // The status icon marks the selected preset; INVISIBLE keeps its space in the layout.
        holder.statusIcon.setVisibility(entity == selectedPreset ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PresetViewHolder(getLayoutInflater().inflate(R.layout.itemview_euqalizer_gain, parent, false));
    }

    public class PresetViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView nameView;
        public ImageView statusIcon;

        public PresetViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_label);
            nameView = (TextView) itemView.findViewById(R.id.name);
            statusIcon = (ImageView) itemView.findViewById(R.id.status);

            itemView.setOnClickListener(view ->
            {
                // If getEntity yields no entity for this position, the null check below ignores
                // the click.
                int itemPosition = getAdapterPosition();
                EqPreset entity = getEntity(itemPosition);
                if (entity == null)
                {
                    return;
                }

                selectedPreset = entity;
                // The refresh is requested before the listener is called, so the listener runs
                // after the new selection has been recorded.
                notifyDataSetChanged();
                if (presetListener != null)
                {
                    presetListener.onPresetSelected(entity);
                }
            });
        }
    }

    public void setPresetListener(PresetClickListener presetListener)
    {
        this.presetListener = presetListener;
    }

    public interface PresetClickListener
    {
        void onPresetSelected(EqPreset entity);
    }
}
