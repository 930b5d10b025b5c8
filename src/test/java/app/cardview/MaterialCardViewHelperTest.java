/*
 * Robolectric test that MaterialCardViewHelper, loaded from the Material card style, puts its
 * background and foreground drawables on the card, each wrapped in an InsetDrawable. It then
 * checks that the setters for colour, stroke, corner radius and content padding reach those
 * drawables and the card.
 */
package app.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.InsetDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialCardViewHelperTest {

    @Test
    public void stylesTheCard() {
        // The card's style attributes resolve only under a Material-based theme, hence the app
        // theme wrapper.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.realsil.android.bbproapplication.R.style.AppTheme);
        MaterialCardView card = new MaterialCardView(ctx);
        // The attribute set is null, so only the default style attribute and style supply values.
        // The same pair is passed to obtainStyledAttributes below, so the helper and the
        // TypedArray agree.
        MaterialCardViewHelper helper = new MaterialCardViewHelper(card, null,
                R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView);
        TypedArray a = ctx.obtainStyledAttributes(null, R.styleable.MaterialCardView,
                R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView);
        helper.loadFromAttributes(a);
        // Recycled right after loading; the TypedArray must not be read again.
        a.recycle();

        // Unwrapping the insets proves the helper's own drawables are the ones the card shows.
        assertSame(helper.getBackground(), ((InsetDrawable) card.getBackground()).getDrawable());
        assertSame(helper.fgDrawable, ((InsetDrawable) card.getForeground()).getDrawable());

        helper.setCardBackgroundColor(ColorStateList.valueOf(Color.BLUE));
        helper.setStrokeColor(ColorStateList.valueOf(Color.RED));
        helper.setStrokeWidth(4);
        helper.setCornerRadius(16f);
        helper.setUserContentPadding(5, 6, 7, 8);

        // The fill colour goes to the background drawable, while stroke colour and width go to the
        // foreground drawable.
        assertEquals(Color.BLUE, helper.getBackground().getFillColor().getDefaultColor());
        assertEquals(Color.RED, helper.fgDrawable.getStrokeColor().getDefaultColor());
        assertEquals(4f, helper.fgDrawable.getStrokeWidth(), 0f);
        assertEquals(16f, helper.getCornerRadius(), 0f);
        // the outline clips the corners, so the content padding is the user's own
        assertEquals(5, card.getContentPaddingLeft());
        // Of (5, 6, 7, 8), left is 5 and bottom is 8, so the order left, top, right, bottom is
        // kept and nothing is added.
        assertEquals(8, card.getContentPaddingBottom());
    }
}
