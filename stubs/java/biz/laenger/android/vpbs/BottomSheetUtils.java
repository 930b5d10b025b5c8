// Stands in for the ViewPagerBottomSheet library (biz.laenger.android:vpbs, not served), on Material's
// bottom sheet.
package biz.laenger.android.vpbs;

import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {
    /** Lays the sheet out again on each page change, so it measures and scrolls the page now shown. */
    public static void setupViewPager(ViewPager viewPager) {
        // Only relays out here; the library instead retargets the sheet's scrolling child.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.requestLayout();
            }
        });
    }
}
