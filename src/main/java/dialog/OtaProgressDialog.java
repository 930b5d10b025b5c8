/*
 * Gives the OTA upload a horizontal progress dialog in place of the default spinner.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The upload's progress: a horizontal bar with the state text.
 */
public class OtaProgressDialog extends ProgressDialog {
    public OtaProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }
}
