/*
 * Shows EQ index entries in a RecyclerView, one text row each, with at most one row marked
 * selected. setEntriesAndSelect sorts the incoming list by eqIndex, remembers the entry matching
 * the requested index, hands the list to the base adapter and then tells the listener the data
 * changed. A row tap replaces selectedEntry, notifies the listener and redraws every row. Binding
 * compares each row with selectedEntry through equals to set its selected state.
 */
package app.equalizer2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.db.EqIndexEntity;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LanguageListAdapter extends BaseRecyclerViewAdapter<EqIndexEntity, LanguageListAdapter.LanguageViewHolder> {
    public LanguageSelectionListener selectionListener;
    public EqIndexEntity selectedEntry;

    public interface LanguageSelectionListener {
        void onEntrySelected(EqIndexEntity eqIndexEntity);
        void onDataSetChanged();
    }

    public LanguageListAdapter(Context context, ArrayList<EqIndexEntity> data) {
        super(context, data);
    }

    // 设置数据并选中指定语言
    public void setEntriesAndSelect(ArrayList<EqIndexEntity> eqIndexEntities, int selectedEqIndex) {
        // Cleared first, so a null or empty list, or an index with no match, leaves nothing
        // selected.
        this.selectedEntry = null;
        if (eqIndexEntities != null && eqIndexEntities.size() > 0) {
            // Sorts the caller's list in place before the search, so with duplicate indexes the
            // first match in ascending order is the one selected.
            sortEntries(eqIndexEntities);
            for (EqIndexEntity entry : eqIndexEntities) {
                if (entry.getEqIndex() == selectedEqIndex) {
                    selectedEntry = entry;
                    break;
                }
            }
        }
        setEntityList(eqIndexEntities);
        if (selectionListener != null) selectionListener.onDataSetChanged();
    }

    // 设置语言选择监听器
    public void setSelectionListener(LanguageSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(getLayoutInflater().inflate(R.layout.itemview_tts_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        EqIndexEntity entity = getEntity(position);
        if (!TextUtils.isEmpty(entity.getNickName())) {
            holder.nameView.setText(entity.getNickName());
        } else {
            // Rows without a nickname fall back to the index, so index 3 shows as "EQ 3";
            // Locale.US keeps the digits in ASCII form.
            holder.nameView.setText(String.format(Locale.US, "EQ %d", entity.getEqIndex()));
        }

        // 设置选中状态
        if (selectedEntry != null && selectedEntry.equals(entity)){
            holder.nameView.setSelected(true);
        }else {
            holder.nameView.setSelected(false);
        }
    }

    // 获取当前选中的语言
    public EqIndexEntity getSelectedEntry() {
        return selectedEntry;
    }

    // ViewHolder定义
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);

            // 设置点击监听
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                EqIndexEntity entity = getEntity(position);
                // A tap that resolves to no entity is ignored and leaves the current selection
                // unchanged.
                if (entity == null) return;

                selectedEntry = entity;
                if (selectionListener != null) {
                    selectionListener.onEntrySelected(entity);
                }
                // A full refresh is needed because the previously selected row must lose its
                // highlight as well as the new row gaining one.
                notifyDataSetChanged(); // 刷新UI以更新选中状态
            });
        }
    }

    // 排序辅助方法
    public final void sortEntries(ArrayList<EqIndexEntity> eqIndexEntities) {
        if (eqIndexEntities == null || eqIndexEntities.size() < 1) return;
        Collections.sort(eqIndexEntities, new Comparator<EqIndexEntity>() {
            @Override
            public int compare(EqIndexEntity lhs, EqIndexEntity rhs) {
                // Subtraction gives ascending order: comparing 2 with 5 yields -3, so index 2
                // sorts first.
                return lhs.getEqIndex() - rhs.getEqIndex();
            }
        });
    }
}
