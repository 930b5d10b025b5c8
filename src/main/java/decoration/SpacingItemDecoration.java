/*
 * Adds a fixed gap after every list item except the last, with the dp value turned into pixels
 * once, when the decoration is built.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of {@code spacing} dp between a list's items, below each item for a vertical list
 * (orientation 1) and after it for a horizontal one (0); the last item gets none.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int spacingPx;

    public SpacingItemDecoration(Context context, int orientation, int spacing) {
        this.orientation = orientation;
        // The value is rounded to whole pixels: 8 dp at density 2.75 gives 22 px.
        this.spacingPx = Math.round(spacing * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position (for example, one being removed) and the last item get
        // no gap, so the list never ends with trailing space.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Any orientation other than RecyclerView.VERTICAL (1) is treated as horizontal.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = spacingPx;
        } else {
            outRect.right = spacingPx;
        }
    }
}
