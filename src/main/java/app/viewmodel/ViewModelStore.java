package app.viewmodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ViewModelStore
{
    public final HashMap<String, TaggedViewModel> viewModels = new HashMap<>();

    /**
     * Put a {@link TaggedViewModel} associated with the given {@code key}. If there is {@link TaggedViewModel} mapped to
     * the same {@code key} it will be cleared: {@link TaggedViewModel#clear()} method will be invoked with corresponding
     * {@link TaggedViewModel} instance.
     *
     * @param key        a key to associate a ViewModel
     * @param viewModel  a ViewModel
     */
    public final void put(String key, TaggedViewModel viewModel)
    {
        TaggedViewModel oldViewModel = viewModels.put(key, viewModel);
        if (oldViewModel != null)
        {
            oldViewModel.clear();
        }
    }

    /**
     * Retrieve a {@link TaggedViewModel} associated with the given {@code key}.
     *
     * @param key a key
     * @return a ViewModel or null, if no corresponding ViewModel was found
     */
    public final TaggedViewModel get(String key)
    {
        return viewModels.get(key);
    }

    /**
     * Returns a set of keys of all {@link TaggedViewModel}s that this {@link ViewModelStore} contains.
     *
     * @return a set of keys of all {@link TaggedViewModel}s from {@link ViewModelStore}
     */
    public Set<String> keys()
    {
        // A copy is returned, so callers may change it without touching the store.
        return new HashSet<>(viewModels.keySet());
    }

    /**
     *  Clears internal storage and notifies ViewModels that they are no longer used.
     */
    public final void clear()
    {
        // Every model is cleared before the map is emptied; an exception from one leaves the map
        // as it was.
        for (TaggedViewModel vm : viewModels.values())
        {
            vm.clear();
        }
        viewModels.clear();
    }
}
