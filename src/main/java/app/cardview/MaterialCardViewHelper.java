/*
 * Builds and keeps the drawables behind a MaterialCardView: a MaterialShapeDrawable background, a
 * foreground shape that draws the stroke, and, for clickable cards, a LayerDrawable of ripple,
 * foreground and checked icon. Each of these reaches the view wrapped in an InsetDrawable from
 * insetDrawable. One ShapeAppearanceModel is pushed into every shape drawable through
 * setShapeAppearanceModel, and the corner geometry also drives the content padding offset and the
 * insets. The constructor sets up the shapes. loadFromAttributes must then run before
 * setCornerRadius or updateInsets, because those use fgWrapperDrawable, which is null until
 * loadFromAttributes or updateClickable assigns it.
 */
package app.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.color.MaterialColors;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.R;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import androidx.core.view.ViewCompat;

public class MaterialCardViewHelper {
  /**
   * Used as (1 - COS_45) * radius, the inset of a rounded corner's arc midpoint along each axis;
   * for a radius of 16 that is about 0.2929 * 16 ≈ 4.69 px.
   */
  public static final double COS_45 = Math.cos(Math.toRadians(45));

  /**
   * State under which createCheckedIconLayer shows the checked icon.
   */
  public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  public final MaterialCardView materialCardView;

  /**
   * Padding the caller asked for; updateContentPadding adds the corner offset on top before
   * handing it to the card.
   */
  public final Rect userContentPadding = new Rect();

  public final MaterialShapeDrawable bgDrawable;
  public final MaterialShapeDrawable fgDrawable;
  /**
   * Built lazily by getClickableForeground and then reused; on the framework path it is a
   * RippleDrawable, otherwise a pressed-state StateListDrawable.
   */
  public Drawable rippleDrawable;
  /**
   * Set only on the framework ripple path, where it bounds the ripple to the card shape.
   */
  public MaterialShapeDrawable rippleMaskDrawable;
  /**
   * Set only on the compat path, where it is the shape filled with rippleColor while pressed.
   */
  public MaterialShapeDrawable pressedShape;

  /**
   * Whichever drawable currently sits inside the foreground inset: fgDrawable for non-clickable
   * cards, checkedLayerDrawable for clickable ones.
   */
  public Drawable fgWrapperDrawable;

  public boolean checkable;

  public Drawable checkedDrawable;

  public LayerDrawable checkedLayerDrawable;

  public ColorStateList rippleColor;

  public ColorStateList checkedIconTint;

  public ShapeAppearanceModel shapeAppearanceModel;

  public ColorStateList strokeColor;

  public int strokeWidth;

  /**
   * Read once from resources here; layoutCheckedIcon uses it for the top and end margins.
   */
  public final int checkedIconMargin;

  public final int checkedIconSize;

  /**
   * When true, updateInsets leaves the view's background alone.
   */
  public boolean bgSet = false;

  public MaterialCardViewHelper(MaterialCardView card, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    materialCardView = card;

    // The background shape reads its shape attributes from the same attrs and style as the card.
    bgDrawable = new MaterialShapeDrawable(card.getContext(), attrs, defStyleAttr, defStyleRes);
    bgDrawable.initializeElevationOverlay(card.getContext());
    bgDrawable.setShadowColor(Color.DKGRAY);
    ShapeAppearanceModel.Builder shapeAppearanceModelBuilder = bgDrawable.getShapeAppearanceModel().toBuilder();

    TypedArray typedArray = card.getContext().obtainStyledAttributes(attrs, androidx.cardview.R.styleable.CardView, defStyleAttr, androidx.cardview.R.style.CardView);
    // CardView's cardCornerRadius overrides all four corners only when the attribute is present;
    // otherwise the shape keeps the corners from the shape attributes.
    if (typedArray.hasValue(androidx.cardview.R.styleable.CardView_cardCornerRadius)) {
      shapeAppearanceModelBuilder.setAllCornerSizes(typedArray.getDimension(androidx.cardview.R.styleable.CardView_cardCornerRadius, 0));
    }
    // Assigned before setShapeAppearanceModel so the foreground receives the same shape as the
    // background.
    fgDrawable = new MaterialShapeDrawable();
    setShapeAppearanceModel(shapeAppearanceModelBuilder.build());

    Resources resources = card.getResources();
    checkedIconMargin = resources.getDimensionPixelSize(R.dimen.mtrl_card_checked_icon_margin);
    checkedIconSize = resources.getDimensionPixelSize(R.dimen.mtrl_card_checked_icon_size);

    // Recycled only after the corner radius has been read from it.
    typedArray.recycle();
  }

  public void loadFromAttributes(TypedArray attributes) {
    strokeColor = MaterialResources.getColorStateList(materialCardView.getContext(), attributes, R.styleable.MaterialCardView_strokeColor);
    if (strokeColor == null) {
      // A null stroke color falls back to a single-color list built from -1, so updateStroke never
      // receives null from here.
      strokeColor = ColorStateList.valueOf(-1);
    }
    strokeWidth = attributes.getDimensionPixelSize(R.styleable.MaterialCardView_strokeWidth, 0);
    checkable = attributes.getBoolean(R.styleable.MaterialCardView_android_checkable, false);
    // A checkable card also becomes long-clickable; a non-checkable one is made not
    // long-clickable.
    materialCardView.setLongClickable(checkable);
    checkedIconTint = MaterialResources.getColorStateList(materialCardView.getContext(), attributes, R.styleable.MaterialCardView_checkedIconTint);
    // Runs after checkedIconTint is read so the new icon is tinted at once.
    setCheckedIcon(MaterialResources.getDrawable(materialCardView.getContext(), attributes, R.styleable.MaterialCardView_checkedIcon));
    rippleColor = MaterialResources.getColorStateList(materialCardView.getContext(), attributes, R.styleable.MaterialCardView_rippleColor);
    if (rippleColor == null) {
      // Without a rippleColor attribute, the theme's colorControlHighlight is used.
      rippleColor = ColorStateList.valueOf(MaterialColors.getColor(materialCardView, R.attr.colorControlHighlight));
    }
    ColorStateList fgColor = MaterialResources.getColorStateList(materialCardView.getContext(), attributes, R.styleable.MaterialCardView_cardForegroundColor);
    // Defaults to a transparent fill, so the foreground draws only the stroke.
    fgDrawable.setFillColor(fgColor == null ? ColorStateList.valueOf(Color.TRANSPARENT) : fgColor);
    // Has an effect only once a ripple or pressed shape exists; the elevation and stroke calls
    // push the current values into the background and foreground shapes.
    updateRippleColor();
    updateElevation();
    updateStroke();
    materialCardView.setBackground(insetDrawable(bgDrawable));

    // Clickable cards get the layered ripple, foreground and checked icon; others get only the
    // stroked foreground.
    Drawable drawable = materialCardView.isClickable() ? getClickableForeground() : fgDrawable;
    fgWrapperDrawable = drawable;
    materialCardView.setForeground(insetDrawable(drawable));
  }

  /**
   * Places layer 2 (the checked icon) in the top end corner by setting insets from each edge.
   * Example in LTR with width 300, size 24 and margin 8: left 300 - 24 - 8 = 268, top 8, right 8,
   * bottom height - 32, so the icon spans x 268..292. In RTL the left and right values swap.
   */
  public void layoutCheckedIcon(int width, int height) {
    // Nothing is laid out until getClickableForeground has built the layer drawable.
    if (checkedLayerDrawable != null) {
      int checkedIconMarginHorizontal = checkedIconMargin;
      int checkedIconMarginVertical = checkedIconMargin;
      int checkedIconLeft;
      int checkedIconRight = checkedIconMarginHorizontal;
      if (ViewCompat.getLayoutDirection(materialCardView) == ViewCompat.LAYOUT_DIRECTION_RTL) {
        checkedIconLeft = checkedIconMarginVertical;
        checkedIconRight = width - checkedIconSize - checkedIconMarginVertical;
      } else {
        checkedIconLeft = width - checkedIconSize - checkedIconMarginVertical;
      }
      int checkedIconBottom = height - checkedIconSize - checkedIconMarginVertical;
      checkedLayerDrawable.setLayerInset(
          2 /* index of the checked icon layer */,
          checkedIconLeft,
          checkedIconMarginVertical,
          checkedIconRight,
          checkedIconBottom);
    }
  }

  public void setBackgroundSet(boolean cardBackgroundSet) {
    this.bgSet = cardBackgroundSet;
  }

  public void setCardBackgroundColor(ColorStateList color) {
    bgDrawable.setFillColor(color);
  }

  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
  }

  public void setCheckedIcon(Drawable checkedIcon) {
    checkedDrawable = checkedIcon;
    if (checkedIcon != null) {
      // The icon is mutated and wrapped before tinting, so the tint is not shared with other users
      // of the same drawable.
      checkedDrawable = DrawableCompat.wrap(checkedIcon.mutate());
      DrawableCompat.setTintList(checkedDrawable, checkedIconTint);
    }

    // An existing layer drawable gets a fresh icon layer, swapped in by its id, so the new icon
    // shows without rebuilding the foreground.
    if (checkedLayerDrawable != null) {
      Drawable checked = createCheckedIconLayer();
      checkedLayerDrawable.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, checked);
    }
  }

  public void setCheckedIconTint(ColorStateList checkedIconTint) {
    this.checkedIconTint = checkedIconTint;
    if (checkedDrawable != null) {
      DrawableCompat.setTintList(checkedDrawable, checkedIconTint);
    }
  }

  /**
   * Applies the radius to every shape drawable and redraws the foreground. It then recomputes
   * content padding when either corner compensation applies, and rebuilds the insets only when the
   * padding sits outside the background.
   */
  public void setCornerRadius(float radius) {
    setShapeAppearanceModel(shapeAppearanceModel.withCornerSize(radius));

    fgWrapperDrawable.invalidateSelf();

    if (shouldAddCornerPaddingOutsideCardBackground() || shouldAddCornerPaddingInsideCardBackground()) {
      updateContentPadding();
    }

    if (shouldAddCornerPaddingOutsideCardBackground()) {
      updateInsets();
    }
  }

  public void setProgress(float progress) {
    // Forwards the interpolation to the background, foreground and, if built, the ripple mask;
    // getProgress reads it back from the background.
    bgDrawable.setInterpolation(progress);
    if (fgDrawable != null) {
      fgDrawable.setInterpolation(progress);
    }
    if (rippleMaskDrawable != null) {
      rippleMaskDrawable.setInterpolation(progress);
    }
  }

  public void setRippleColor(ColorStateList rippleColor) {
    this.rippleColor = rippleColor;
    updateRippleColor();
  }

  /**
   * Keeps the background, foreground, ripple mask and pressed shape on one shape; the latter two
   * are skipped while they have not been built.
   */
  public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearanceModel = shapeAppearanceModel;

    bgDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    if (fgDrawable != null) {
      fgDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    }
    if (rippleMaskDrawable != null) {
      rippleMaskDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    }
    if (pressedShape != null) {
      pressedShape.setShapeAppearanceModel(shapeAppearanceModel);
    }
  }

  public void setStrokeColor(ColorStateList strokeColor) {
    // Compares by reference, so only the same list object is skipped; an equal but distinct list
    // still updates the stroke.
    if (this.strokeColor == strokeColor) {
      return;
    }

    this.strokeColor = strokeColor;
    updateStroke();
  }

  public void setStrokeWidth(int strokeWidth) {
    if (strokeWidth == this.strokeWidth) {
      return;
    }

    this.strokeWidth = strokeWidth;
    updateStroke();
  }

  public void setUserContentPadding(int left, int top, int right, int bottom) {
    userContentPadding.set(left, top, right, bottom);
    updateContentPadding();
  }

  public final boolean shouldAddCornerPaddingInsideCardBackground() {
    // True when corner overlap is prevented but the view cannot clip to its outline (before
    // Lollipop, or a shape that is not a round rect), so padding goes inside the background.
    return (materialCardView.getPreventCornerOverlap()) && !canClipToOutline();
  }

  public final boolean shouldAddCornerPaddingOutsideCardBackground() {
    // True when overlap is prevented, outline clipping works and compat padding is on; the corner
    // padding then goes outside the background, through the insets.
    return materialCardView.getPreventCornerOverlap() && canClipToOutline() && materialCardView.getUseCompatPadding();
  }

  public void updateClickable() {
    // Swaps the foreground only when the chosen drawable actually changes, so repeated calls do
    // not rebuild the inset.
    Drawable previousFgWrapperDrawable = fgWrapperDrawable;

    fgWrapperDrawable = materialCardView.isClickable() ? getClickableForeground() : fgDrawable;

    if (previousFgWrapperDrawable != fgWrapperDrawable) {
      updateInsetForeground(fgWrapperDrawable);
    }
  }

  public void updateContentPadding() {
    boolean shouldApplyMarginCompensation = shouldAddCornerPaddingInsideCardBackground() || shouldAddCornerPaddingOutsideCardBackground();
    // The offset is the largest corner padding, when compensation applies, minus the formula
    // applied to the card's own getRadius(). The cast truncates: with a corner padding of 4.69 and
    // 0 from the card, each side gets 4 px extra.
    int offset = (int) ((shouldApplyMarginCompensation ? calculateActualCornerPadding() : 0) - getParentCardViewCalculatedCornerPadding());
    materialCardView.setContentPadding(
        userContentPadding.left + offset,
        userContentPadding.top + offset,
        userContentPadding.right + offset,
        userContentPadding.bottom + offset);
  }

  public void updateElevation() {
    bgDrawable.setElevation(materialCardView.getCardElevation());
  }

  public final void updateInsetForeground(Drawable fgWrapperDrawable) {
    // From API 23, InsetDrawable.setDrawable swaps the content of the existing inset; before that,
    // or without an inset, a new inset is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && (materialCardView.getForeground() instanceof InsetDrawable)) {
      ((InsetDrawable) materialCardView.getForeground()).setDrawable(fgWrapperDrawable);
    } else {
      materialCardView.setForeground(insetDrawable(fgWrapperDrawable));
    }
  }

  public void updateInsets() {
    // A background set by the user is kept; only the helper's own shape is re-inset.
    if (!isBackgroundSet()) {
      materialCardView.setBackground(insetDrawable(bgDrawable));
    }

    materialCardView.setForeground(insetDrawable(fgWrapperDrawable));
  }

  public final void updateRippleColor() {
    // The framework ripple is recolored directly; the compat path recolors the pressed shape; with
    // neither built nothing changes.
    if (RippleUtils.USE_FRAMEWORK_RIPPLE && rippleDrawable != null) {
      ((RippleDrawable) rippleDrawable).setColor(rippleColor);
    } else if (pressedShape != null) {
      pressedShape.setFillColor(rippleColor);
    }
  }

  public void updateStroke() {
    fgDrawable.setStroke(strokeWidth, strokeColor);
  }

  public final float calculateActualCornerPadding() {
    // Takes the maximum over all four corners, so one padding value covers the largest corner.
    return Math.max(
            Math.max(
                calculateCornerPaddingForCornerTreatment(shapeAppearanceModel.getTopLeftCorner(), bgDrawable.getTopLeftCornerResolvedSize()),
                calculateCornerPaddingForCornerTreatment(shapeAppearanceModel.getTopRightCorner(), bgDrawable.getTopRightCornerResolvedSize())),
            Math.max(
                calculateCornerPaddingForCornerTreatment(shapeAppearanceModel.getBottomRightCorner(), bgDrawable.getBottomRightCornerResolvedSize()),
                calculateCornerPaddingForCornerTreatment(shapeAppearanceModel.getBottomLeftCorner(), bgDrawable.getBottomLeftCornerResolvedSize())));
  }

  /**
   * Rounded corners give (1 - COS_45) * size, cut corners give size / 2, any other treatment 0.
   * For a size of 20: rounded ≈ 5.86, cut 10.
   */
  public final float calculateCornerPaddingForCornerTreatment(CornerTreatment cornerTreatment, float cornerSize) {
    if (cornerTreatment instanceof RoundedCornerTreatment) {
      return (float) ((1 - COS_45) * cornerSize);
    } else if (cornerTreatment instanceof CutCornerTreatment) {
      return cornerSize / 2;
    } else {
      return 0f;
    }
  }

  public final float calculateHorizontalBackgroundPadding() {
    // The maximum elevation plus, when padding goes outside the background, the corner padding.
    return materialCardView.getMaxCardElevation() + (shouldAddCornerPaddingOutsideCardBackground() ? calculateActualCornerPadding() : 0);
  }

  public final float calculateVerticalBackgroundPadding() {
    // Vertical padding uses 1.5 times the maximum elevation: with 4 and no corner padding,
    // horizontal is 4 and vertical 6.
    return materialCardView.getMaxCardElevation() * 1.5f + (shouldAddCornerPaddingOutsideCardBackground() ? calculateActualCornerPadding() : 0);
  }

  public final boolean canClipToOutline() {
    // Outline clipping is used only from Lollipop on and only for round-rect shapes.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bgDrawable.isRoundRect();
  }

  public final Drawable createCheckedIconLayer() {
    // When there is no icon the StateListDrawable stays empty, so the layer still exists and
    // setCheckedIcon can replace it later.
    StateListDrawable highlightDrawable = new StateListDrawable();
    if (checkedDrawable != null) {
      highlightDrawable.addState(CHECKED_STATE_SET, checkedDrawable);
    }

    return highlightDrawable;
  }

  public final Drawable createCompatRippleDrawable() {
    StateListDrawable pressedDrawable = new StateListDrawable();
    pressedShape = createForegroundShapeDrawable();
    pressedShape.setFillColor(rippleColor);

    // The compat ripple is just the card shape filled with rippleColor, drawn only while pressed.
    pressedDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedShape);
    return pressedDrawable;
  }

  public final Drawable createForegroundRippleDrawable() {
    if (RippleUtils.USE_FRAMEWORK_RIPPLE) {
      rippleMaskDrawable = createForegroundShapeDrawable();
      // No content layer; the mask shape limits the ripple to the card outline.
      return new RippleDrawable(rippleColor, /*content*/ null, rippleMaskDrawable);
    }

    return createCompatRippleDrawable();
  }

  public final MaterialShapeDrawable createForegroundShapeDrawable() {
    return new MaterialShapeDrawable(shapeAppearanceModel);
  }

  // Moves the bottom edge by one pixel and back so the ripple redraws.
  public void forceRippleRedraw() {
    if (rippleDrawable != null) {
      Rect bounds = rippleDrawable.getBounds();
      int bottom = bounds.bottom;

      rippleDrawable.setBounds(bounds.left, bounds.top, bounds.right, bottom - 1);
      rippleDrawable.setBounds(bounds.left, bounds.top, bounds.right, bottom);
    }
  }

  public MaterialShapeDrawable getBackground() {
    return bgDrawable;
  }

  public ColorStateList getCardBackgroundColor() {
    return bgDrawable.getFillColor();
  }

  public Drawable getCheckedIcon() {
    return checkedDrawable;
  }

  public ColorStateList getCheckedIconTint() {
    return checkedIconTint;
  }

  public final Drawable getClickableForeground() {
    // Created once and reused on later calls, including after the card toggles clickable.
    if (rippleDrawable == null) {
      rippleDrawable = createForegroundRippleDrawable();
    }

    if (checkedLayerDrawable == null) {
      Drawable highlightDrawable = createCheckedIconLayer();
      // Layer order: ripple at the bottom, stroked foreground in the middle, checked icon on top.
      // Index 2 gets an id so setCheckedIcon and layoutCheckedIcon can reach the icon layer.
      checkedLayerDrawable = new LayerDrawable(
          new Drawable[] {
              rippleDrawable,
              fgDrawable,
              highlightDrawable
          }
      );
      checkedLayerDrawable.setId(2 /* index of the checked icon layer */, R.id.mtrl_card_checked_layer_id);
    }

    return checkedLayerDrawable;
  }

  public float getCornerRadius() {
    // Reports only the top-left corner's resolved size as the card's radius.
    return bgDrawable.getTopLeftCornerResolvedSize();
  }

  public final float getParentCardViewCalculatedCornerPadding() {
    // Returns (1 - COS_45) * the card's getRadius() when overlap is prevented and either the
    // platform is before Lollipop or compat padding is on; otherwise 0.
    return materialCardView.getPreventCornerOverlap() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || materialCardView.getUseCompatPadding())
        ? (float) ((1 - COS_45) * materialCardView.getRadius())
        : 0f;
  }

  public float getProgress() {
    return bgDrawable.getInterpolation();
  }

  public ColorStateList getRippleColor() {
    return rippleColor;
  }

  public ShapeAppearanceModel getShapeAppearanceModel() {
    return shapeAppearanceModel;
  }

  public int getStrokeColor() {
    // Returns -1 when no stroke color is set, else the list's default color.
    return strokeColor == null ? -1 : strokeColor.getDefaultColor();
  }

  public ColorStateList getStrokeColorStateList() {
    return strokeColor;
  }

  public int getStrokeWidth() {
    return strokeWidth;
  }

  public Rect getUserContentPadding() {
    return userContentPadding;
  }

  public final Drawable insetDrawable(Drawable drawable) {
    int verticalInset = 0;
    int horizontalInset = 0;
    // Insets apply only before Lollipop or with compat padding, and are rounded up: a vertical
    // padding of 6.0 gives 6, a horizontal 4.2 gives 5.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || materialCardView.getUseCompatPadding()) {
      verticalInset = (int) Math.ceil(calculateVerticalBackgroundPadding());
      horizontalInset = (int) Math.ceil(calculateHorizontalBackgroundPadding());
    }

    return new InsetDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset) {
      // Returning false means the inset is not reported as padding the view could take from its
      // background.
      @Override
      public boolean getPadding(Rect padding) {
        // Reports no padding for this inset drawable
        return false;
      }
    };
  }

  public boolean isBackgroundSet() {
    return bgSet;
  }

  public boolean isCheckable() { return checkable; }
}
