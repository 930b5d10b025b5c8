/*
 * Plays the Android host by hand: it keeps its own back stack of ActivityControllers and moves
 * activities through their lifecycle as starts and finishes appear. Each settle() lets real time
 * and looper time pass and opens any activity the top one started. It also tears down a finished
 * top, hands its result to the activity below, then prints and saves the screen reached. tap()
 * looks a view up by id name in the top window and its showing dialog, so each tap relies on
 * settle() having brought the right screen up.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import earbuds.Earbuds;

/**
 * The start: boots the app under Robolectric the way Android would (the manifest's application,
 * the launcher activity, the declared permissions granted), then plays the host: it starts the
 * activities the app asks for, hands results back, and lets time pass. On each screen it reaches it
 * prints the visible texts and saves a PNG under target/screens/. A user's taps can be given as
 * view id names: -Dstart.taps=btnSubmit,btnConnect (a tap on a view that is not shown waits for
 * the next screen; a tap on a view that takes no taps goes to the row that holds it).
 * -Dstart.earbuds=true switches the earbuds stand-in on, paired, and (without start.taps) taps
 * the way from the consent to the connected page and Disconnect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The back stack, bottom first. Each index matches the same index in requests, so the two
     * lists are always pushed and popped together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity on the stack, the request that started it for a result, or null. */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /**
     * Counts the saved pictures, to number their file names.
     */
    private int shots;
    /**
     * The text of the last screen shown, so an unchanged screen is not shown twice.
     */
    private String lastScreen;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, as a user would.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // the phone has Bluetooth LE (the OTA screens check it)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        boolean withEarbuds = Boolean.getBoolean("start.earbuds");
        Earbuds earbuds = withEarbuds ? Earbuds.pair("BBPro Buds", "00:11:22:33:44:55") : null;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher activity's class, which open() needs.
        open(launch, null);
        List<String> taps = new ArrayList<>();
        String defaultTaps = withEarbuds ? "btnSubmit,checkPrivacy,btnConnect,textview_name,btnDisconnect" : "";
        // Splits the comma list and drops blank entries, so the empty default gives no taps.
        for (String tap : System.getProperty("start.taps", defaultTaps).split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        settle();
        for (String tap : taps) {
            // A tap that finds no shown view is retried after each settle, up to 20 tries. After
            // the last try the tap is skipped without failing, and the next tap starts.
            for (int tries = 0; tries < 20 && !tap(tap); tries++) {
                settle();
            }
            settle();
        }
        if (earbuds != null) {
            earbuds.turnOff();
        }
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        // The intent must name its component, because the class is loaded by that name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The current top is paused and stopped before the new activity is created, as Android
            // does when one activity covers another.
            top().pause().stop();
        }
        // The request is pushed in step with the stack, keeping both lists the same length.
        requests.add(request);
        // setup() takes the new activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets time pass, follows the activities started and finished, and shows the screen reached. */
    private void settle() throws Exception {
        // At most 10 rounds. Each round either follows a start or a finish and goes round again,
        // or breaks once the screen is steady.
        for (int round = 0; round < 10 && !stack.isEmpty(); round++) {
            Thread.sleep(100); // the earbuds and the app's link threads run in real time
            // Then 600 ms of looper time runs the messages that are posted and due within that
            // span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Activity current = top().get();
            // This is read before the plain intent. It stays null for a start made without a
            // result request.
            ShadowActivity.IntentForResult request = shadowOf(current).getNextStartedActivityForResult();
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent without a component, such as an implicit one for another app, is taken off
            // the list but not opened.
            if (next != null && next.getComponent() != null) {
                open(next, request);
                continue;
            }
            if (current.isFinishing()) {
                ShadowActivity finished = shadowOf(current);
                // The finished activity is destroyed and popped, together with the request that
                // started it.
                top().pause().stop().destroy();
                stack.remove(stack.size() - 1);
                ShadowActivity.IntentForResult origin = requests.remove(requests.size() - 1);
                if (stack.isEmpty()) {
                    System.out.println("== the app closed");
                    return;
                }
                top().start(); // as Android: onStart, then onActivityResult, then onResume
                if (origin != null) {
                    // The result code and data come from the finished activity. receiveResult uses
                    // the request's intent to find which request code they answer.
                    shadowOf(top().get()).receiveResult(origin.intent, finished.getResultCode(), finished.getResultIntent());
                }
                top().resume();
                continue;
            }
            // Nothing was started or finished, so the screen is steady.
            break;
        }
        // Once the app has closed there is no screen to show.
        if (!stack.isEmpty()) {
            show();
        }
    }

    private boolean tap(String idName) {
        Activity current = top().get();
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                System.out.println("-- tap " + idName);
                // Climbs to the nearest clickable ancestor, stopping at the root view, and clicks
                // whatever it reaches.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(top().get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a dialog of an activity further down the stack is not on this screen
        Context owner = dialog == null ? null : dialog.getContext();
        // Unwraps wrappers, such as a dialog's themed context, until it reaches an Activity or a
        // context that is not a wrapper.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // Only the latest dialog is considered, and only while it is showing and belongs to the
        // top activity.
        if (dialog != null && dialog.isShowing() && owner == top().get()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private void show() throws Exception {
        // A screen is identified by the top class name plus every visible text of all its roots.
        StringBuilder screen = new StringBuilder("== " + top().get().getClass().getName() + "\n");
        for (View root : roots()) {
            collect(root, screen);
        }
        // The same activity with the same texts as last time gets no print and no picture.
        if (screen.toString().equals(lastScreen)) {
            return; // nothing new to see
        }
        lastScreen = screen.toString();
        System.out.println("== " + top().get().getClass().getName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (View root : roots()) {
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.print(texts);
            // A root that is not laid out yet has size 0, so 1080x1920 is used instead, allowing
            // the bitmap to be made.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A white background, since a new ARGB bitmap is transparent.
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            // Each root gets its own number; e.g. the third shot on MainActivity is saved as
            // 03-MainActivity.png.
            String name = String.format("%02d-%s.png", ++shots, top().get().getClass().getSimpleName());
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (saved target/screens/" + name + ")");
        }
    }

    private static void collect(View view, StringBuilder out) {
        // isShown also checks the ancestors. A view that is hidden itself, or under a hidden
        // ancestor, adds nothing, and neither do its children.
        if (!view.isShown()) {
            return;
        }
        // The walk is depth-first, so a parent's text comes before its children's. Empty texts are
        // skipped, and buttons count because they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
