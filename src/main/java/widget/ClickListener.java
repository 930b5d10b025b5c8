/*
 * Adapts View.OnClickListener so subclasses override onViewClicked, whose default ignores the
 * click.
 */
package widget;

import android.view.View;

/**
 * A click listener whose clicks arrive at onViewClicked.
 */
public abstract class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    public void onViewClicked(View v) {
    }
}
