/*
 * Places Material BadgeDrawable objects on views and saves and restores them. Below API 18
 * (legacyForeground) a badge becomes the foreground of the given FrameLayout container; otherwise
 * it goes into the anchor view's overlay. attach and detach take the same branch, so a badge is
 * removed from wherever it was put. attach sizes the badge through updateBounds before showing it.
 * The save and restore methods convert between badges and their saved states, keeping the same
 * integer keys.
 */
package app.badge;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.internal.ParcelableSparseArray;

public class BadgeUtils {
  /**
   * Evaluated once when the class loads, and every method reads it, so one process never mixes the
   * container path with the overlay path.
   */
  public static final boolean legacyForeground = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

  public static void attach(
      @NonNull BadgeDrawable badgeDrawable,
      @NonNull View view,
      @Nullable FrameLayout customBadgeContainer) {
    // Bounds are set before the badge is added, so it first draws at the anchor's position.
    updateBounds(badgeDrawable, view, customBadgeContainer);
    if (legacyForeground) {
      customBadgeContainer.setForeground(badgeDrawable);
    } else {
      view.getOverlay().add(badgeDrawable);
    }
  }

  @NonNull
  public static SparseArray<BadgeDrawable> restoreBadgeDrawables(
      @NonNull Context context, @NonNull ParcelableSparseArray badgeSavedStates) {
    SparseArray<BadgeDrawable> badgeDrawables =
        new SparseArray<>(badgeSavedStates.size());
    // Each saved state is restored on its own: it is wrapped in a one-entry array, passed to the
    // library factory, and the badge is taken back out under the same key.
    for (int i = 0; i < badgeSavedStates.size(); i++) {
      int key = badgeSavedStates.keyAt(i);
      BadgeDrawable.SavedState savedState =
          (BadgeDrawable.SavedState) badgeSavedStates.valueAt(i);
      // A null entry aborts the whole restore with an exception, so no partly filled array is
      // returned.
      if (savedState == null) {
        throw new IllegalArgumentException("BadgeDrawable's savedState cannot be null");
      }
      ParcelableSparseArray single = new ParcelableSparseArray();
      single.put(key, savedState);
      badgeDrawables.put(key, com.google.android.material.badge.BadgeUtils.createBadgeDrawablesFromSavedStates(context, single).get(key));
    }
    return badgeDrawables;
  }

  @NonNull
  public static ParcelableSparseArray saveBadgeDrawables(
      SparseArray<BadgeDrawable> badgeDrawables) {
    ParcelableSparseArray savedBadges = new ParcelableSparseArray();
    for (int i = 0; i < badgeDrawables.size(); i++) {
      int key = badgeDrawables.keyAt(i);
      BadgeDrawable badgeDrawable = badgeDrawables.valueAt(i);
      // A null badge aborts the save rather than leaving a gap under its key.
      if (badgeDrawable == null) {
        throw new IllegalArgumentException("badgeDrawable cannot be null");
      }
      savedBadges.put(key, badgeDrawable.getSavedState());
    }
    return savedBadges;
  }

  public static void detach(
      BadgeDrawable badgeDrawable, @Nullable View view, @Nullable FrameLayout customBadgeContainer) {
    // A null badge makes detach do nothing, so callers may pass a badge that was never created.
    if (badgeDrawable == null) {
      return;
    }
    if (legacyForeground) {
      customBadgeContainer.setForeground(null);
    } else {
      view.getOverlay().remove(badgeDrawable);
    }
  }

  public static void updateBounds(
      @NonNull BadgeDrawable badgeDrawable,
      @NonNull View anchorView,
      @Nullable FrameLayout customBadgeParent) {
    Rect anchorViewRect = new Rect();
    (legacyForeground ? customBadgeParent : anchorView).getDrawingRect(anchorViewRect);
    badgeDrawable.setBounds(anchorViewRect);
    badgeDrawable.updateBadgeCoordinates(anchorView, customBadgeParent);
  }

  public static void setRectAroundCenter(
      Rect rect, float cx, float cy, float halfWidth, float halfHeight) {
    // The casts truncate toward zero. For example, cx=10.5 and halfWidth=3 give left 7 and right
    // 13.
    rect.set(
        (int) (cx - halfWidth), (int) (cy - halfHeight),
        (int) (cx + halfWidth), (int) (cy + halfHeight));
  }
}
