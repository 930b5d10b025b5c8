/*
 * Shows AncScenario entries by name and highlights one selected entry through each row's selected
 * view state. Tapping a row makes it the selection, reports it to the listener and rebinds every
 * row; selectEntityById chooses the selection from a new list by id before handing that list to
 * the base adapter.
 */
package app.devicesync;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;

import anc.AncScenario;

public class TtsLanguageAdapter extends BaseRecyclerViewAdapter<AncScenario, TtsLanguageAdapter.LanguageViewHolder> {

    public AncScenario selectedEntity;
    public OnLanguageSelectedListener listener;

    public interface OnLanguageSelectedListener {
        void onEntitySelected(AncScenario entity);
    }

    public TtsLanguageAdapter(Context context, ArrayList<AncScenario> entityList) {
        super(context, entityList);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(getLayoutInflater().inflate(R.layout.itemview_tts_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        AncScenario entity = getEntity(position);
        holder.nameView.setText(entity.name);
        
        // Matching by id rather than by object lets a selection carry over to an equal-id entry in
        // a new list.
        if (selectedEntity != null && selectedEntity.id == entity.id) {
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setSelected(false);
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                AncScenario entity = getEntity(position);
                // Rows with no entity at their position are ignored, leaving the selection
                // unchanged and the listener uncalled.
                if (entity == null) return;
                
                selectedEntity = entity;
                if (listener != null) {
                    listener.onEntitySelected(entity);
                }
                // Rebinds all rows so the previously selected row loses its highlight.
                notifyDataSetChanged();
            });
        }
    }

    public void selectEntityById(ArrayList<AncScenario> entityList, int scenarioId) {
        // Cleared first, so a null or empty list, or an id with no match, leaves nothing selected;
        // with duplicate ids the first match wins.
        this.selectedEntity = null;
        if (entityList != null && entityList.size() > 0) {
            for (AncScenario scenario : entityList) {
                if (scenario.id == scenarioId) {
                    this.selectedEntity = scenario;
                    break;
                }
            }
        }
        setEntityList(entityList);
    }

    public void setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }
    
    public AncScenario getSelectedEntity() {
        return selectedEntity;
    }
}
