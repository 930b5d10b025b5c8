/*
 * Shows a list of EqIndex entries, labelling each row with its nickname or with "EQ <index>", and
 * marks the row equal to selectedIndex as selected. A row click stores that entity as
 * selectedIndex, passes it to indexListener if one is set, and then rebinds every row so the
 * selected state moves to the clicked item.
 */
package app.equalizer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.model.EqIndex;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class EqIndexAdapter extends BaseRecyclerViewAdapter<EqIndex, EqIndexAdapter.IndexViewHolder>
{
    /**
     * Compared with equals in onBindViewHolder, so an equal but distinct instance also marks its
     * row; null leaves every row unselected.
     */
    public EqIndex selectedIndex;
    public EqIndexSelectListener indexListener;

    public EqIndexAdapter(Context context, ArrayList<EqIndex> entities)
    {
        super(context, entities);
    }

    @Override
    public void onBindViewHolder(IndexViewHolder holder, final int position)
    {
        EqIndex entity = getEntity(position);
        if (!TextUtils.isEmpty(entity.nickName))
        {
            holder.nameView.setText(entity.nickName);
        }
        else
        {
            // Fallback label when nickName is null or empty: index 4 gives "EQ 4", and Locale.US
            // keeps the digits Western whatever the device locale.
            holder.nameView.setText(String.format(Locale.US, "EQ %d", entity.index));
        }

        if (selectedIndex != null && selectedIndex.equals(entity))
        {
            holder.nameView.setSelected(true);
        }
        else
        {
            holder.nameView.setSelected(false);
        }
    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new IndexViewHolder(getLayoutInflater().inflate(R.layout.itemview_tts_language, parent, false));
    }

    public class IndexViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;

        public IndexViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(view ->
            {
                // If getEntity yields no entity for this position, the null check below ignores
                // the click.
                int itemPosition = getAdapterPosition();
                EqIndex entity = getEntity(itemPosition);
                if (entity == null)
                {
                    return;
                }
                selectedIndex = entity;

                if (indexListener != null)
                {
                    indexListener.onIndexSelected(entity);
                }

                // Runs after the listener, so rows still show the old selection while the listener
                // runs; the full rebind clears the selected state on the previously chosen row.
                notifyDataSetChanged();
            });
        }
    }

    public void setIndexListener(EqIndexSelectListener indexListener)
    {
        this.indexListener = indexListener;
    }

    public interface EqIndexSelectListener
    {
        void onIndexSelected(EqIndex entity);
    }
}
