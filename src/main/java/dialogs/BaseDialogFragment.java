package dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The support dialogs' base: a Material bottom sheet.
 */
public class BaseDialogFragment extends BottomSheetDialogFragment {
}
