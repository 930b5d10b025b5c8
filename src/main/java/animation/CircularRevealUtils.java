package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

public final class CircularRevealUtils {

    /**
     * For apis < 21, simply animates without the compatible circular reveal.
     * <p>
     * Note: {@link CircularRevealWidget#getRevealInfo} should return non-null {@link RevealInfo} - this is a precondition.
     */
    public static Animator createRevealAnimator(final CircularRevealWidget revealable, final float centerX, final float centerY, final float radius) {
        // Built first because both branches use it. It animates the stored RevealInfo toward the
        // target center and radius.
        final ObjectAnimator revealInfoAnimator = ObjectAnimator.ofObject(
                revealable, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new RevealInfo(centerX, centerY, radius));

        final Animator animator;
        // Circular reveal exists only from API 21. Older devices get just the RevealInfo
        // animation, with no clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The current radius becomes the start radius of the clip. It must be read before the
            // set runs, because the object animator changes the RevealInfo.
            final RevealInfo revealInfo = revealable.getRevealInfo();
            if (revealInfo == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            // The cast requires every CircularRevealWidget passed here to be a View. The center is truncated
            // to whole pixels, so 10.7 becomes 10.
            final Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    (View) revealable, (int) centerX, (int) centerY, revealInfo.radius, radius);

            final AnimatorSet set = new AnimatorSet();
            // Creating a CircularRevealAnimator that plays both the revealInfoAnimator and the circularReveal.
            set.playTogether(revealInfoAnimator, circularReveal);
            animator = set;
        } else {
            animator = revealInfoAnimator;
        }
        return animator;
    }

    /**
     * Only start and end are forwarded to the CircularRevealWidget. Cancel and repeat are not forwarded.
     */
    public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget revealable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                revealable.destroyCircularRevealCache();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                revealable.buildCircularRevealCache();
            }
        };
    }
}
