package app.viewmodel;

import android.os.Build;
import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds saved-state values keyed by string and exposes a provider that writes them into a Bundle
 * as two parallel lists, "keys" and "values".
 */
public final class SavedStateHolder
{
    public final Map<String, Object> values;
    public final SavedStateRegistry.SavedStateProvider savedStateProvider;

    static {
        Class<Double> doubleClass = double.class;
        Class<Integer> intClass = int.class;
        Class<Long> longClass = long.class;
        Class<Byte> byteClass = byte.class;
        Class<Character> charClass = char.class;
        Class<Float> floatClass = float.class;
        Class<Short> shortClass = short.class;
        if (Build.VERSION.SDK_INT < 21) {
            Class<Integer> legacyIntClass = int.class;
        }
        if (Build.VERSION.SDK_INT < 21) {
            Class<Integer> legacyIntClass = int.class;
        }
    }

    public SavedStateHolder(Map<String, Object> map) {
        new HashMap<String, Object>();
        this.savedStateProvider = new SavedStateRegistry.SavedStateProvider() {
            @Override
            public Bundle saveState() {
                // The map is read when saveState runs, so the bundle reflects its contents at save
                // time.
                final Set<String> keySet = SavedStateHolder.this.values.keySet();
                final ArrayList list = new ArrayList(keySet.size());
                final ArrayList list2 = new ArrayList(list.size());
                // Keys and values are added in the same pass, so index i in both lists belongs to
                // one entry.
                for (final String s : keySet) {
                    list.add(s);
                    list2.add(SavedStateHolder.this.values.get(s));
                }
                final Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("keys", list);
                bundle.putParcelableArrayList("values", list2);
                return bundle;
            }
        };
        // The map is copied, so later changes to the caller's map do not reach this holder.
        this.values = new HashMap<String, Object>(map);
    }

    public SavedStateHolder() {
        new HashMap<String, Object>();
        this.savedStateProvider = new SavedStateRegistry.SavedStateProvider() {
            @Override
            public Bundle saveState() {
                final Set<String> keySet = SavedStateHolder.this.values.keySet();
                final ArrayList list = new ArrayList(keySet.size());
                final ArrayList list2 = new ArrayList(list.size());
                for (final String s : keySet) {
                    list.add(s);
                    list2.add(SavedStateHolder.this.values.get(s));
                }
                final Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("keys", list);
                bundle.putParcelableArrayList("values", list2);
                return bundle;
            }
        };
        this.values = new HashMap<String, Object>();
    }
    
    /**
     * Builds a holder from a restored bundle and a bundle of defaults; both null gives an empty
     * holder.
     */
    public static SavedStateHolder restore(final Bundle bundle, final Bundle bundle2) {
        if (bundle == null && bundle2 == null) {
            return new SavedStateHolder();
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Defaults go in first, so a restored pair with the same key replaces the default.
        if (bundle2 != null) {
            final Iterator<String> iterator = bundle2.keySet().iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                hashMap.put(s, bundle2.get(s));
            }
        }
        if (bundle == null) {
            return new SavedStateHolder(hashMap);
        }
        final ArrayList parcelableArrayList = bundle.getParcelableArrayList("keys");
        final ArrayList parcelableArrayList2 = bundle.getParcelableArrayList("values");
        if (parcelableArrayList != null && parcelableArrayList2 != null) {
            // The two lists must have equal length; for example three keys with two values ends in
            // the exception below.
            if (parcelableArrayList.size() == parcelableArrayList2.size()) {
                for (int i = 0; i < parcelableArrayList.size(); ++i) {
                    // Each key must be a String or the cast throws ClassCastException.
                    hashMap.put((String) parcelableArrayList.get(i), parcelableArrayList2.get(i));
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
