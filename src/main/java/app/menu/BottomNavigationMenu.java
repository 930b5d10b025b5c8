/*
 * Menu for a bottom navigation bar that caps the number of items at five and makes each added item
 * exclusively checkable, so checking one item unchecks the others in its group. Adding a submenu
 * always throws.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Menu class customized for BottomNavigationView
 */
public final class BottomNavigationMenu extends MenuBuilder
{
    /**
     * Constructor for BottomNavigationMenu.
     *
     * @param context The associated Context.
     */
    public BottomNavigationMenu(Context context)
    {
        super(context);
    }

    @Override
    public MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title)
    {
        // Checked before adding: with four items, 4 + 1 = 5 passes; with five items, 5 + 1 = 6
        // throws, and the menu is left unchanged.
        if (size() + 1 > 5)
        {
            throw new IllegalArgumentException(
                    "Maximum number of items supported by BottomNavigationView is "
                            + 5
                            + ". Limit can be checked with BottomNavigationView#getMaxItemCount()");
        }
        // Pausing dispatch defers item-change notices until both the add and the checkable flag
        // are applied, so observers see one combined update.
        stopDispatchingItemsChanged();
        final MenuItem item = super.addInternal(group, id, categoryOrder, title);
        // Only MenuItemImpl exposes the exclusive-checkable setter; any other item type is
        // returned unchanged.
        if (item instanceof MenuItemImpl)
        {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }

        startDispatchingItemsChanged();
        return item;
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
