/*
 * Builds and maintains the layered background of a MaterialButton: a fill-and-stroke shape, a
 * transparent inner shape stroked in the surface color or transparent, and a ripple whose mask
 * follows the same shape. loadFromAttributes reads the styled values, calls
 * createBackgroundDrawable and installs the result. After that, the setters push each change into
 * the live drawables found through getShapeDrawable and getMaskLayer. Before the background exists
 * those lookups return null, so setters only store their value and createBackgroundDrawable picks
 * it up later. One shape model is shared by all three drawables and is replaced as a whole when
 * the corner radius changes.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import com.google.android.material.resources.MaterialResources;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;
import androidx.core.graphics.drawable.DrawableCompat;

public class MaterialButtonHelper {
   /**
    * Evaluated once at class load. It picks between the platform RippleDrawable layout and the
    * RippleDrawableCompat layout, and every lookup into layerDrawable depends on the same choice.
    */
   public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
   public int cornerRadius;
   /**
    * The ripple mask: a white MaterialShapeDrawable on Lollipop and up, a RippleDrawableCompat
    * below.
    */
   public Drawable backgroundDrawable;
   public boolean checkable;
   public ColorStateList rippleColor;
   public ShapeAppearanceModel shapeAppearanceModel;
   public ColorStateList strokeColor;
   public int strokeWidth;
   public ColorStateList backgroundTint;
   public PorterDuff.Mode backgroundTintMode;
   public boolean useSurfaceColor = false;
   public boolean backgroundTintApplied = false;
   /**
    * Distinguishes an explicitly set radius from the default 0, so setCornerRadius(0) still
    * applies the first time it is called.
    */
   public boolean cornerRadiusSet = false;
   /**
    * Holds the RippleDrawable itself on Lollipop and up, otherwise the three-layer stack. The
    * layer indexes used by getShapeDrawable and getMaskLayer depend on which one it is.
    */
   public LayerDrawable layerDrawable;
   public int insetTop;
   public int insetBottom;
   public int insetRight;
   public int insetLeft;
   public final MaterialButton button;

   public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
      this.button = button;
      this.shapeAppearanceModel = shapeAppearanceModel;
   }

   /**
    * Sets the mask to the view size minus the insets. For a 200 by 48 view with 4 px left and
    * right insets and 6 px top and bottom insets, the bounds are (4, 6, 196, 42). Does nothing
    * before createBackgroundDrawable has run.
    */
   public void updateInsetBounds(int height, int width) {
      if (backgroundDrawable != null) {
         backgroundDrawable.setBounds(insetLeft, insetTop, width - insetRight, height - insetBottom);
      }
   }

   /**
    * Reapplies strokeWidth and strokeColor to the main shape and the same width to the inner
    * shape. The inner stroke is the surface color when useSurfaceColor is set, otherwise 0, which
    * is transparent. The inner shape is touched only when the main shape exists.
    */
   public final void updateStrokeDrawable() {
      MaterialShapeDrawable materialShapeDrawable = getMaterialShapeDrawable();
      MaterialShapeDrawable innerShapeDrawable = getInnerShapeDrawable();
      if (materialShapeDrawable != null) {
         materialShapeDrawable.setStroke(strokeWidth, strokeColor);
         if (innerShapeDrawable != null) {
            innerShapeDrawable.setStroke(
               strokeWidth, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : 0
            );
         }
      }
   }

   public final InsetDrawable wrapWithInset(Drawable drawable) {
      return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
   }

   /**
    * Creates a new drawable tree from the current fields and records its parts in
    * backgroundDrawable and layerDrawable; the caller must install the result as the button
    * background. The inner shape is tinted transparent so only its stroke draws, and it sits below
    * the main shape in the layer list.
    */
   public final Drawable createBackgroundDrawable() {
      MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
      materialShapeDrawable.initializeElevationOverlay(button.getContext());
      DrawableCompat.setTintList(materialShapeDrawable, backgroundTint);
      if (backgroundTintMode != null) {
         DrawableCompat.setTintMode(materialShapeDrawable, backgroundTintMode);
      }

      materialShapeDrawable.setStroke(strokeWidth, strokeColor);
      MaterialShapeDrawable innerShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
      innerShapeDrawable.setTint(Color.TRANSPARENT);
      innerShapeDrawable.setStroke(
         strokeWidth, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : 0
      );
      // On Lollipop and up, the insets wrap the content inside the ripple and the RippleDrawable
      // is returned unwrapped, with the white shape as its mask. Below Lollipop, the compat ripple
      // is the top layer and the whole stack is wrapped in the insets.
      if (isLollipop) {
         backgroundDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
         DrawableCompat.setTint(backgroundDrawable, Color.WHITE);
         layerDrawable = new RippleDrawable(
            RippleUtils.sanitizeRippleDrawableColor(rippleColor),
            wrapWithInset(new LayerDrawable(new Drawable[]{innerShapeDrawable, materialShapeDrawable})),
            backgroundDrawable
         );
         return layerDrawable;
      } else {
         backgroundDrawable = new RippleDrawableCompat(shapeAppearanceModel);
         DrawableCompat.setTintList(backgroundDrawable, RippleUtils.sanitizeRippleDrawableColor(rippleColor));
         layerDrawable = new LayerDrawable(new Drawable[]{innerShapeDrawable, materialShapeDrawable, backgroundDrawable});
         return wrapWithInset(layerDrawable);
      }
   }

   public int getCornerRadius() {
      return cornerRadius;
   }

   /**
    * Returns the ripple mask as a Shapeable. It is layer 2 of the three-layer stack below Lollipop
    * and layer 1 of the two-layer RippleDrawable on Lollipop and up; the result is null when no
    * background has been built.
    */
   @Nullable
   public Shapeable getMaskLayer() {
      if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
         if (layerDrawable.getNumberOfLayers() > 2) {
            return (Shapeable)layerDrawable.getDrawable(2);
         } else {
            return (Shapeable)layerDrawable.getDrawable(1);
         }
      } else {
         return null;
      }
   }

   @Nullable
   public MaterialShapeDrawable getMaterialShapeDrawable() {
      return getShapeDrawable(false);
   }

   // Layer 0 holds the surface-colored stroke drawable, layer 1 the main shape drawable
   @Nullable
   public final MaterialShapeDrawable getShapeDrawable(boolean insetBackground) {
      // On Lollipop and up the shapes sit inside the inset at ripple layer 0, so the lookup
      // unwraps the InsetDrawable and then the inner LayerDrawable; below, they are the first two
      // layers directly. The casts assume the tree built by createBackgroundDrawable.
      if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
         return isLollipop ? (MaterialShapeDrawable)((LayerDrawable)((InsetDrawable)layerDrawable.getDrawable(0)).getDrawable())
            .getDrawable(!insetBackground ? 1 : 0)
                           : (MaterialShapeDrawable)layerDrawable.getDrawable(!insetBackground ? 1 : 0);
      } else {
         return null;
      }
   }

   public ColorStateList getRippleColor() {
      return rippleColor;
   }

   public ShapeAppearanceModel getShapeAppearanceModel() {
      return shapeAppearanceModel;
   }

   public ColorStateList getStrokeColor() {
      return strokeColor;
   }

   public int getStrokeWidth() {
      return strokeWidth;
   }

   @Nullable
   public ColorStateList getBackgroundTintList() {
      return backgroundTint;
   }

   public PorterDuff.Mode getBackgroundTintMode() {
      return backgroundTintMode;
   }

   @Nullable
   public final MaterialShapeDrawable getInnerShapeDrawable() {
      return getShapeDrawable(true);
   }

   public boolean isBackgroundTintApplied() {
      return backgroundTintApplied;
   }

   public boolean isCheckable() {
      return checkable;
   }

   /**
    * Insets default to 0 when absent. The corner radius is applied only when its attribute is
    * present. setShapeAppearanceModel runs before any background exists, so the rounded model is
    * the one createBackgroundDrawable uses.
    */
   public void loadFromAttributes(@NonNull TypedArray attributes) {
      insetLeft = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetLeft, 0);
      insetRight = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetRight, 0);
      insetTop = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetTop, 0);
      insetBottom = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetBottom, 0);
      if (attributes.hasValue(R.styleable.MaterialButton_cornerRadius)) {
         cornerRadius = attributes.getDimensionPixelSize(R.styleable.MaterialButton_cornerRadius, -1);
         setShapeAppearanceModel(shapeAppearanceModel.withCornerSize(cornerRadius));
         cornerRadiusSet = true;
      }

      strokeWidth = attributes.getDimensionPixelSize(R.styleable.MaterialButton_strokeWidth, 0);
      // A value parseTintMode does not recognize, such as the -1 default, yields SRC_IN.
      backgroundTintMode = ViewUtils.parseTintMode(attributes.getInt(R.styleable.MaterialButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
      backgroundTint = MaterialResources.getColorStateList(button.getContext(), attributes, R.styleable.MaterialButton_backgroundTint);
      strokeColor = MaterialResources.getColorStateList(button.getContext(), attributes, R.styleable.MaterialButton_strokeColor);
      rippleColor = MaterialResources.getColorStateList(button.getContext(), attributes, R.styleable.MaterialButton_rippleColor);
      checkable = attributes.getBoolean(R.styleable.MaterialButton_android_checkable, false);
      int elevation = attributes.getDimensionPixelSize(R.styleable.MaterialButton_elevation, 0);
      // Padding is read before setBackground, which can replace it with the drawable's own
      // padding. It is then restored with each inset added, so the content stays clear of the
      // inset area.
      int paddingStart = ViewCompat.getPaddingStart(button);
      int paddingTop = button.getPaddingTop();
      int paddingEnd = ViewCompat.getPaddingEnd(button);
      int paddingBottom = button.getPaddingBottom();
      button.setBackground(createBackgroundDrawable());
      // Elevation is applied to the main shape only once it exists, since construction does not
      // set it.
      MaterialShapeDrawable materialShapeDrawable = getMaterialShapeDrawable();
      if (materialShapeDrawable != null) {
         materialShapeDrawable.setElevation(elevation);
      }

      ViewCompat.setPaddingRelative(button, paddingStart + insetLeft, paddingTop + insetTop, paddingEnd + insetRight, paddingBottom + insetBottom);
   }

   public void setFillTint(int color) {
      if (getMaterialShapeDrawable() != null) {
         getMaterialShapeDrawable().setTint(color);
      }
   }

   /**
    * Marks the tint as applied and hands the tint list and mode to the button's own support tint
    * setters rather than to the shape drawable.
    */
   public void applyBackgroundTint() {
      backgroundTintApplied = true;
      button.setSupportBackgroundTintList(backgroundTint);
      button.setSupportBackgroundTintMode(backgroundTintMode);
   }

   public void setCheckable(boolean checkable) {
      this.checkable = checkable;
   }

   /**
    * Skips work only when a radius was already set and is unchanged. Otherwise the corner size of
    * the whole shape model is replaced, which reshapes the fill, inner stroke and mask together.
    */
   public void setCornerRadius(int radius) {
      if (cornerRadiusSet && cornerRadius == radius) {
         return;
      }

      cornerRadius = radius;
      cornerRadiusSet = true;
      setShapeAppearanceModel(shapeAppearanceModel.withCornerSize(radius));
   }

   public void setRippleColor(@Nullable ColorStateList color) {
      // The check compares references, so an equal but distinct list still counts as a change. The
      // color is pushed only into a background of the expected ripple type; any other background
      // leaves just the stored value for the next createBackgroundDrawable.
      if (rippleColor != color) {
         rippleColor = color;
         if (isLollipop && button.getBackground() instanceof RippleDrawable) {
            ((RippleDrawable)button.getBackground()).setColor(RippleUtils.sanitizeRippleDrawableColor(color));
         } else if (!isLollipop && button.getBackground() instanceof RippleDrawableCompat) {
            ((RippleDrawableCompat)button.getBackground()).setTintList(RippleUtils.sanitizeRippleDrawableColor(color));
         }
      }
   }

   public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeModel) {
      shapeAppearanceModel = shapeModel;
      applyShapeAppearance(shapeModel);
   }

   /**
    * Unlike the other setters, this one updates the stroke even when the flag is unchanged.
    */
   public void setUseSurfaceColor(boolean useSurfaceColor) {
      this.useSurfaceColor = useSurfaceColor;
      updateStrokeDrawable();
   }

   public void setStrokeColor(@Nullable ColorStateList color) {
      if (strokeColor != color) {
         strokeColor = color;
         updateStrokeDrawable();
      }
   }

   public void setStrokeWidth(int width) {
      if (strokeWidth != width) {
         strokeWidth = width;
         updateStrokeDrawable();
      }
   }

   public void setBackgroundTintList(@Nullable ColorStateList tint) {
      if (backgroundTint != tint) {
         backgroundTint = tint;
         if (getMaterialShapeDrawable() != null) {
            DrawableCompat.setTintList(getMaterialShapeDrawable(), backgroundTint);
         }
      }
   }

   public void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
      if (backgroundTintMode != tintMode) {
         backgroundTintMode = tintMode;
         // A null mode is stored but not pushed to the drawable, which keeps its previous mode.
         if (getMaterialShapeDrawable() != null && backgroundTintMode != null) {
            DrawableCompat.setTintMode(getMaterialShapeDrawable(), backgroundTintMode);
         }
      }
   }

   /**
    * Each target is looked up and null-checked separately, so a call made before the background
    * exists changes nothing.
    */
   public final void applyShapeAppearance(@NonNull ShapeAppearanceModel shapeModel) {
      if (getMaterialShapeDrawable() != null) {
         getMaterialShapeDrawable().setShapeAppearanceModel(shapeModel);
      }

      if (getInnerShapeDrawable() != null) {
         getInnerShapeDrawable().setShapeAppearanceModel(shapeModel);
      }

      if (getMaskLayer() != null) {
         getMaskLayer().setShapeAppearanceModel(shapeModel);
      }
   }
}
