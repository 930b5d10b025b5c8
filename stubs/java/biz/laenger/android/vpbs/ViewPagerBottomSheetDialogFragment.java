// Stands in for the ViewPagerBottomSheet library (biz.laenger.android:vpbs, not served), on Material's
// bottom sheet.
package biz.laenger.android.vpbs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Empty: no pager-aware sheet behaviour, unlike the library.
 */
public class ViewPagerBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
