package app.viewmodel;

/**
 * A scope that owns {@link ViewModelStore}.
 */
public interface ViewModelStoreOwner
{
    /**
     * Returns owned {@link ViewModelStore}
     *
     * @return a {@code ViewModelStore}
     */
    ViewModelStore getViewModelStore();
}
