/*
 * Checks under Robolectric that the animator and listener from CircularRevealUtils grow a reveal
 * widget's circle from radius 0 to 70. It also checks that the widget's reveal cache is built once
 * when the animation starts and destroyed once when it ends.
 */
package animation;

import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CircularRevealUtilsTest {

    /**
     * Counts cache calls instead of building a real cache, so the test sees exactly when the
     * listener acts.
     */
    static class Widget extends CircularRevealFrameLayout {
        int built, destroyed;
        Widget(Context c) { super(c); }
        @Override public void buildCircularRevealCache() { built++; }
        @Override public void destroyCircularRevealCache() { destroyed++; }
    }

    @Test
    public void revealAnimatorGrowsTheCircle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Widget widget = new Widget(activity);
        activity.setContentView(widget);
        // A 100 by 100 layout puts the centre (50, 50) inside the widget.
        widget.layout(0, 0, 100, 100);
        // Starting at radius 0 makes the final radius of 70 come only from the animation.
        widget.setRevealInfo(new RevealInfo(50, 50, 0));

        Animator animator = CircularRevealUtils.createRevealAnimator(widget, 50, 50, 70);
        animator.addListener(CircularRevealUtils.createRevealListener(widget));
        animator.start();
        // The build is counted right after start, before any looper time passes.
        assertEquals(1, widget.built);
        // Advancing the main looper by a second runs the animation to its end, which fires the
        // listener's end step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, widget.destroyed);
        assertEquals(70f, widget.getRevealInfo().radius, 0f);
    }
}
