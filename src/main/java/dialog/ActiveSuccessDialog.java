/*
 * Shows a padded text dialog that steps on its own from the tick message to the finish message and
 * then cancels itself. setMessages must come before show. Because every ending is a cancel,
 * whether by tap or by timer, the cancel listener always runs.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Shows the tick message, then the finish message, then cancels itself (a tap cancels at once), so
 * its cancel listener ends the update.
 */
public class ActiveSuccessDialog extends Dialog {
    private final TextView textView;
    private String finishMessage;

    public ActiveSuccessDialog(Context context) {
        super(context);
        textView = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        // A tap on the text cancels at once, skipping the timed steps.
        textView.setOnClickListener(v -> cancel());
        setContentView(textView);
    }

    public void setMessages(String tickMessage, String finishMessage) {
        textView.setText(tickMessage);
        this.finishMessage = finishMessage;
    }

    @Override
    public void show() {
        super.show();
        // Both delays count from show: the text changes at 1.5 s and the dialog closes at 3 s.
        textView.postDelayed(() -> textView.setText(finishMessage), 1500);
        textView.postDelayed(() -> {
            // Skips the cancel when a tap has already closed the dialog.
            if (isShowing()) {
                cancel();
            }
        }, 3000);
    }
}
