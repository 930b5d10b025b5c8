/*
 * onClick is final, so every click runs through onViewClick, whose default does nothing.
 */
package listener;

import android.view.View;

/**
 * A click listener whose subclasses override onViewClick (and call super).
 */
public abstract class BaseClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
