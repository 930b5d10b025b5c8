/*
 * Checks that ViewModelStore clears a model replaced under its key and clears every model on
 * clear(). Clearing calls onCleared, closes the Closeables tagged on the model and sets
 * TaggedViewModel's cleared flag. It also round-trips a SavedStateHolder through the Bundle its
 * provider saves.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.Closeable;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewModelStoreTest {

    /**
     * Counts onCleared calls so the test can show each model is cleared exactly once.
     */
    static class Model extends TaggedViewModel {
        int cleared;
        @Override public void onCleared() { cleared++; }
    }

    @Test
    public void storeKeepsModelsAndClearsThem() {
        ViewModelStore store = new ViewModelStore();
        Model first = new Model();
        Model second = new Model();
        boolean[] closed = {false, false};
        Closeable resource = () -> closed[0] = true;
        // With no value under the key yet, setTagIfAbsent stores the given Closeable and returns
        // that same object.
        assertSame(resource, second.setTagIfAbsent("res", resource));
        first.setTagIfAbsent("res", (Closeable) () -> closed[1] = true);

        store.put("m", first);
        store.put("m", second);
        // a model replaced under its key is cleared: told so, and its tagged closeables closed
        assertEquals(1, first.cleared);
        assertTrue(closed[1]);
        // The cast reads TaggedViewModel's own boolean cleared field, which Model's int field of
        // the same name hides.
        assertTrue(((TaggedViewModel) first).cleared);
        assertSame(second, store.get("m"));

        // Clearing the store clears the remaining model, closes its Closeable and removes every
        // key.
        store.clear();
        assertEquals(1, second.cleared);
        assertTrue(closed[0]);
        assertTrue(store.keys().isEmpty());
    }

    @Test
    public void savedStateComesBackFromItsBundle() {
        SavedStateHolder holder = new SavedStateHolder(Collections.singletonMap("name", (Object) "buds"));
        Bundle saved = holder.getSavedStateProvider().saveState();
        // Restores from the saved Bundle alone, with null as the second argument.
        SavedStateHolder restored = SavedStateHolder.restore(saved, null);
        assertEquals("buds", restored.values.get("name"));
    }
}
