/*
 * Base for view models that hold tagged objects in a map and close any Closeable among them when
 * cleared. clear sets the cleared flag, closes the tagged objects while holding the map's lock,
 * and then calls onCleared. setTagIfAbsent keeps the first value stored under a key.
 */
package app.viewmodel;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class TaggedViewModel
{
    public final Map<String, Object> taggedObjects = new HashMap<>();
    /**
     * Volatile so that setTagIfAbsent on another thread sees the flag once clear has set it.
     */
    public volatile boolean cleared = false;
    
    public void onCleared() {
    }
    
    public static void closeIfCloseable(final Object o) {
        if (o instanceof Closeable) {
            try {
                ((Closeable)o).close();
            }
            catch (IOException ex) {
                // Rethrown unchecked; inside clear, this stops the objects that remain from being
                // closed and keeps onCleared from running.
                throw new RuntimeException(ex);
            }
        }
    }

    public final void clear()
    {
        this.cleared = true;

        if (taggedObjects != null)
        {
            synchronized (taggedObjects)
            {
                for (Object obj : taggedObjects.values())
                {
                    closeIfCloseable(obj);
                }
            }
        }

        onCleared();
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    public <T> T getTag(final String key)
    {
        if (taggedObjects == null)
        {
            return null;
        }
        synchronized (taggedObjects)
        {
            return (T) taggedObjects.get(key);
        }
    }

    /**
     * Returns the existing value when one is present, otherwise stores t and returns it. Example:
     * storing x under "a" returns x; a second call with y then also returns x, and y is not
     * stored. A null t stores null, so the next call treats the key as absent.
     */
    public <T> T setTagIfAbsent(final String key, final T t)
    {
        final T previous;

        synchronized (taggedObjects)
        {
            previous = (T) taggedObjects.get(key);
            if (previous == null)
            {
                taggedObjects.put(key, t);
            }
        }

        T result = previous != null ? previous : t;
        // After clear has already run its closing pass, the returned object is closed here at
        // once, because that pass will not reach it.
        if (cleared)
        {
            closeIfCloseable(result);
        }

        return result;
    }

}
