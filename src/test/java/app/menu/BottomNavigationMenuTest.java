/*
 * Checks that BottomNavigationMenu holds at most five items and that its items are exclusively
 * checkable. A sixth add throws IllegalArgumentException and leaves the size at five.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationMenuTest {

    @Test
    public void refusesASixthItem() {
        BottomNavigationMenu menu = new BottomNavigationMenu(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            menu.add(0, i, i, "item " + i);
        }
        assertEquals(5, menu.size());
        assertTrue(((MenuItemImpl) menu.getItem(0)).isExclusiveCheckable());
        assertThrows(IllegalArgumentException.class, () -> menu.add(0, 5, 5, "item 5"));
        // The failed add leaves no partial item behind.
        assertEquals(5, menu.size());
    }
}
