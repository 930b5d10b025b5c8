/*
 * Keeps a string-keyed map of values and turns it into a Bundle for SavedStateRegistry, and it
 * rebuilds such a map from a restored Bundle. The provider created in each constructor reads the
 * live values map only when saveState is called. It writes keys and values as two parallel lists
 * under "keys" and "values". restore reads those lists back pair by pair and lays them over
 * defaultState.
 */
package app.viewmodel;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SavedStateHolder
{
    /**
     * Built as a new HashMap in each constructor, so later changes to the map passed in do not
     * show up here.
     */
    public final Map<String, Object> values;
    public final SavedStateRegistry.SavedStateProvider savedStateProvider;

    public SavedStateHolder(Map<String, Object> map) {
        this.savedStateProvider = new SavedStateRegistry.SavedStateProvider() {
            @Override
            public Bundle saveState() {
                // Keys and values are appended in the same loop, so index i of valueList belongs
                // to index i of keyList; restore depends on this pairing.
                final Set<String> keySet = SavedStateHolder.this.values.keySet();
                final ArrayList keyList = new ArrayList(keySet.size());
                final ArrayList valueList = new ArrayList(keyList.size());
                for (final String key : keySet) {
                    keyList.add(key);
                    valueList.add(SavedStateHolder.this.values.get(key));
                }
                final Bundle bundle = new Bundle();
                // These are the names restore reads back.
                bundle.putParcelableArrayList("keys", keyList);
                bundle.putParcelableArrayList("values", valueList);
                return bundle;
            }
        };
        // Assigned after the provider is created; this is fine because the provider touches values
        // only inside saveState.
        this.values = new HashMap<String, Object>(map);
    }

    public SavedStateHolder() {
        this.savedStateProvider = new SavedStateRegistry.SavedStateProvider() {
            @Override
            public Bundle saveState() {
                final Set<String> keySet = SavedStateHolder.this.values.keySet();
                final ArrayList keyList = new ArrayList(keySet.size());
                final ArrayList valueList = new ArrayList(keyList.size());
                for (final String key : keySet) {
                    keyList.add(key);
                    valueList.add(SavedStateHolder.this.values.get(key));
                }
                final Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("keys", keyList);
                bundle.putParcelableArrayList("values", valueList);
                return bundle;
            }
        };
        this.values = new HashMap<String, Object>();
    }
    
    /**
     * Restored entries overwrite defaults that share a key. Example: defaults {a=1, b=2} with
     * restored keys [a] and values [5] give {a=5, b=2}. If both arguments are null, the result is
     * an empty holder.
     */
    public static SavedStateHolder restore(final Bundle restoredState, final Bundle defaultState) {
        if (restoredState == null && defaultState == null) {
            return new SavedStateHolder();
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (defaultState != null) {
            final Iterator<String> iterator = defaultState.keySet().iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                hashMap.put(key, defaultState.get(key));
            }
        }
        if (restoredState == null) {
            return new SavedStateHolder(hashMap);
        }
        final ArrayList keys = restoredState.getParcelableArrayList("keys");
        final ArrayList values = restoredState.getParcelableArrayList("values");
        // Missing lists or lists of different lengths skip this branch and reach the exception
        // below.
        if (keys != null && values != null) {
            if (keys.size() == values.size()) {
                for (int i = 0; i < keys.size(); ++i) {
                    hashMap.put((String) keys.get(i), values.get(i));
                }
                return new SavedStateHolder(hashMap);
            }
        }
        throw new IllegalStateException("Invalid bundle passed as restored state");
    }
    
    public SavedStateRegistry.SavedStateProvider getSavedStateProvider() {
        return this.savedStateProvider;
    }
}
