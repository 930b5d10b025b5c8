/*
 * An abstract RecyclerView adapter over a list of D items. It keeps the list, the context and the
 * inflater built from it, and leaves view-holder creation and binding to subclasses. A null list
 * is treated as empty by the count, lookup and removal methods, and the append methods create the
 * list on demand. The constructor and setters store the caller's list reference directly, so later
 * outside changes to that list show up in the adapter. Most mutators then tell RecyclerView to
 * refresh.
 */
package com.realsil.sdk.support.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseRecyclerViewAdapter<D, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    @Keep
    public Context context;

    @Keep
    public final LayoutInflater layoutInflater;

    @Keep
    public ArrayList<D> itemEntities;

    /**
     * Ignores null entities and any entity already present, judged by contains and so by equals.
     * It refreshes the whole list only when something was added.
     */
    public final void appendEntity(D entity) {
        if (entity == null) {
            return;
        }
        if (this.itemEntities == null) {
            itemEntities = new ArrayList<>();
        }
        if (itemEntities == null) {
            // should not be here
            throw new NullPointerException();
        }
        if (!itemEntities.contains(entity)) {
            itemEntities.add(entity);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike appendEntity, this does not skip duplicates. It triggers a full refresh even when the
     * given list is empty.
     */
    public final void appendEntityList(ArrayList<D> entities) {
        if (entities == null) {
            return;
        }
        if (this.itemEntities == null) {
            itemEntities = new ArrayList<>();
        }
        if (itemEntities == null) {
            // should not be here
            throw new NullPointerException();
        }
        this.itemEntities.addAll(entities);
        notifyDataSetChanged();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Returns null for a null list or a position outside 0 to size minus 1. With three items,
     * positions 3 and -1 both give null.
     */
    public final D getEntity(int position) {
        if (itemEntities == null ||
                position < 0 ||
                (itemEntities != null
                        && itemEntities != null && position >= itemEntities.size())) {
            return null;
        }
        if (itemEntities == null) {
            // should not be here
            throw new NullPointerException();
        }
        return itemEntities.get(position);
    }

    public final ArrayList<D> getEntityList() {
        return itemEntities;
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0.
        return itemEntities == null ? 0 : itemEntities != null ?
                itemEntities.size() : 0;
    }

    public final ArrayList<D> getItemEntities() {
        return itemEntities;
    }

    public final LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Out-of-range positions are ignored. notifyItemRemoved refreshes only the removed row instead
     * of the whole list.
     */
    public final void removeEntity(int position) {
        if (itemEntities == null || position < 0 || (itemEntities != null && itemEntities !=
                null && position >= itemEntities.size())) {
            return;
        }
        if (itemEntities == null) {
            // should not be here
            throw new NullPointerException();
        }
        itemEntities.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the list and refreshes all rows.
     */
    public final void setEntityList(ArrayList<D> entities) {
        this.itemEntities = entities;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a refresh for the change to
     * appear.
     */
    public final void setItemEntities(ArrayList<D> arrayList) {
        this.itemEntities = arrayList;
    }

    /**
     * The list may be null. The inflater is built once from the given context.
     */
    public BaseRecyclerViewAdapter(Context context, ArrayList<D> arrayList) {
        super();
        this.context = context;
        this.itemEntities = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
    }
}
