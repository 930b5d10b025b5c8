/*
 * Builds a MaterialButton in the app theme, loads MaterialButtonHelper from the default
 * MaterialButton style attributes, and checks the resulting background and padding. It then checks
 * that stroke and corner setters reach the helper's shape drawables.
 */
package app.ui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialButtonHelperTest {

    @Test
    public void stylesTheButton() {
        // Wrapping the application in the app theme lets the Material style attributes resolve.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.realsil.android.bbproapplication.R.style.AppTheme);
        MaterialButton button = new MaterialButton(ctx);
        button.setPadding(10, 10, 10, 10);
        MaterialButtonHelper helper = new MaterialButtonHelper(button, new ShapeAppearanceModel());
        // Reads the attributes as the default materialButtonStyle would, falling back to the
        // Material button style.
        TypedArray a = ctx.obtainStyledAttributes(null, R.styleable.MaterialButton,
                R.attr.materialButtonStyle, R.style.Widget_MaterialComponents_Button);
        helper.loadFromAttributes(a);
        // The TypedArray is recycled only after loadFromAttributes has read it.
        a.recycle();

        // The helper's layer drawable, the same object, becomes the button's background.
        assertSame(helper.layerDrawable, button.getBackground());
        // the inset background keeps the content inside it
        assertEquals(10 + helper.insetTop, button.getPaddingTop());

        helper.setStrokeColor(ColorStateList.valueOf(Color.RED));
        helper.setStrokeWidth(3);
        helper.setCornerRadius(12);
        assertEquals(Color.RED, helper.getMaterialShapeDrawable().getStrokeColor().getDefaultColor());
        // The stroke width is read from the inner shape drawable, while the stroke color and
        // corner size are read from the main shape drawable.
        assertEquals(3f, helper.getInnerShapeDrawable().getStrokeWidth(), 0f);
        assertEquals(12f, helper.getMaterialShapeDrawable().getTopLeftCornerResolvedSize(), 0f);
    }
}
