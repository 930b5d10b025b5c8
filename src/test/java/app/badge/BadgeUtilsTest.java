/*
 * Robolectric tests that BadgeUtils attaches a BadgeDrawable to an anchor view and detaches it
 * again. They also check that saving a SparseArray of badges and restoring it keeps each badge
 * under its key with its number.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.material.badge.BadgeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {

    /**
     * BadgeDrawable.create expects a Material Components theme, so the application context is
     * wrapped in the app theme.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.realsil.android.bbproapplication.R.style.AppTheme);

    @Test
    public void badgeAttachesToTheAnchorAndDetaches() {
        View anchor = new View(ctx);
        // The anchor is laid out first so the badge has real bounds to place itself against.
        anchor.layout(0, 0, 100, 40);
        BadgeDrawable badge = BadgeDrawable.create(ctx);
        BadgeUtils.attach(badge, anchor, null);
        // the anchor's overlay now draws the badge
        assertNotNull(badge.getCallback());
        BadgeUtils.detach(badge, anchor, null);
        assertNull(badge.getCallback());
    }

    @Test
    public void savedBadgesComeBackUnderTheirKeys() {
        BadgeDrawable badge = BadgeDrawable.create(ctx);
        badge.setNumber(7);
        SparseArray<BadgeDrawable> badges = new SparseArray<>();
        badges.put(3, badge);
        SparseArray<BadgeDrawable> restored =
                BadgeUtils.restoreBadgeDrawables(ctx, BadgeUtils.saveBadgeDrawables(badges));
        // One badge went in under key 3, so exactly one must come out there, still showing 7.
        assertEquals(1, restored.size());
        assertEquals(7, restored.get(3).getNumber());
    }
}
