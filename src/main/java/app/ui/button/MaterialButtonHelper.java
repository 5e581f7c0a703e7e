/*
 * Builds a MaterialButton's background and keeps it in step with the public style fields.
 * updateBackground assembles a RippleDrawable whose content is an InsetDrawable around a two-layer
 * LayerDrawable of MaterialShapeDrawables and whose mask is a white shape. The getters find these
 * layers again by position, and setShapeAppearance, updateInsets and updateColors change them in
 * place or rebuild. Until updateBackground has run, rippleDrawable is null, the getters return
 * null and setShapeAppearance and updateColors only store or skip.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;
import com.google.android.material.shape.MaterialShapeDrawable;

import theme.ThemeColors;

/** Helper class to apply shape and color attributes to a {@link MaterialButton}. */
public final class MaterialButtonHelper {

  public final MaterialButton button;
  public ShapeAppearanceModel shapeAppearance;

  public int insetLeft;
  public int insetRight;
  public int insetTop;
  public int insetBottom;
  public int cornerRadius;
  public int strokeWidth;
  public ColorStateList strokeColor;
  public ColorStateList rippleColor;
  public ColorStateList backgroundTint;
  public PorterDuff.Mode tintMode;
  /**
   * When true, layer 0's stroke uses the theme's colorSurface; otherwise it is transparent.
   */
  public boolean hasBackground = false;
  /**
   * When true, updateInsets stores new insets without rebuilding, so they apply only at the next
   * updateBackground.
   */
  public boolean hasStroke = false;
  public MaterialShapeDrawable shapeDrawable;
  /**
   * Root background, null until updateBackground; every getter depends on its layout.
   */
  public RippleDrawable rippleDrawable;
  public boolean checkable;
  public int elevation;
  public boolean hasShapeAppearance = false;

  public boolean shouldDrawShadow = true;

  public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearance) {
    this.button = button;
    this.shapeAppearance = shapeAppearance;
  }

  public void updateBackground() {
    MaterialShapeDrawable innerrmostLayer = new MaterialShapeDrawable(shapeAppearance);
    innerrmostLayer.initializeElevationOverlay(button.getContext());
    // Only this layer, drawn on top, takes the background tint; a null tintMode leaves the
    // drawable's default mode.
    innerrmostLayer.setTintList(backgroundTint);
    if (tintMode != null) {
      innerrmostLayer.setTintMode(tintMode);
    }
    // setStrokeWidth stores strokeWidth in the drawable's state and redraws it.
    innerrmostLayer.setStrokeWidth(strokeWidth);
    innerrmostLayer.invalidateSelf();
    innerrmostLayer.setStrokeColor(strokeColor);
    MaterialShapeDrawable middleLayer = new MaterialShapeDrawable(shapeAppearance);
    // Layer 0 has a transparent fill, so only its stroke shows under the top layer.
    middleLayer.setTint(Color.TRANSPARENT);
    int rippleColorForStroke = hasBackground ? ThemeColors.resolveViewColorAttr(R.attr.colorSurface, button) :
      Color.TRANSPARENT;
    middleLayer.setStrokeWidth(strokeWidth);
    middleLayer.invalidateSelf();
    middleLayer.setStrokeColor(ColorStateList.valueOf(rippleColorForStroke));
    // Used as the ripple mask; the mask's alpha bounds the ripple to the shape, so opaque white
    // fills it fully.
    shapeDrawable = new MaterialShapeDrawable(shapeAppearance);
    shapeDrawable.setTint(Color.WHITE);
    ColorStateList sanitizedRippleColor = RippleUtils.sanitizeRippleDrawableColor(rippleColor);

    // LayerDrawable draws index 0 first, so middleLayer sits below innerrmostLayer;
    // getShapeDrawable(true) returns index 0 and false returns index 1.
    Drawable[] layers = new Drawable[] {middleLayer, innerrmostLayer};

    // The inset fields shrink the drawn layers inside the button's bounds.
    rippleDrawable =
        new RippleDrawable(
            sanitizedRippleColor,
            new InsetDrawable(new LayerDrawable(layers), insetLeft, insetTop, insetRight, insetBottom),
            shapeDrawable);
    button.setInternalBackground(rippleDrawable);
    // Index 1 is innerrmostLayer; syncing it with the button's drawable state makes
    // state-dependent colors right at once.
    MaterialShapeDrawable materialShapeDrawable = getShapeDrawable(false);
    if (materialShapeDrawable != null) {
      materialShapeDrawable.setElevation(elevation);
      materialShapeDrawable.setState(button.getDrawableState());
    }
  }

  public Shapeable getOuterLayer() {
    // The ripple holds the content and the mask, so with updateBackground's layout this returns
    // layer 1, the white mask.
    if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
      if(rippleDrawable.getNumberOfLayers()>2) {
        return (Shapeable) ((rippleDrawable.getDrawable(2)));
      }
      else return (Shapeable) ((rippleDrawable.getDrawable(1)));
    }
    return null;
  }

  public MaterialShapeDrawable getShapeDrawable(boolean innerMostLayer) {
    if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
      InsetDrawable insetDrawable = (InsetDrawable) rippleDrawable.getDrawable(0);
      LayerDrawable internalLayerDrawable =
          (LayerDrawable) insetDrawable.getDrawable();
      return (MaterialShapeDrawable) (internalLayerDrawable.getDrawable(innerMostLayer ? 0 : 1));
    }
    return null;
  }

  public void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
    // Stored for the next rebuild and pushed into both layers and the mask when they exist.
    this.shapeAppearance = shapeAppearance;
    if (getShapeDrawable(false) != null) {
      this.getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
    }
    if (getShapeDrawable(true) != null) {
      this.getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
    }
    if (this.getOuterLayer() != null) {
      this.getOuterLayer().setShapeAppearanceModel(shapeAppearance);
    }

  }

  public void updateInsets(int insetTop, int insetBottom) {
    int paddingStart = button.getPaddingStart();
    int paddingTop = button.getPaddingTop();
    int paddingEnd = button.getPaddingEnd();
    int paddingBottom = button.getPaddingBottom();
    int insetsBottomPrevious = this.insetBottom;
    int insetsTopPrevious = this.insetTop;
    this.insetTop = insetTop;
    this.insetBottom = insetBottom;
    if (!hasStroke) {
      updateBackground();
    }
    // Padding shifts by each inset change; paddingTop 16, old insetTop 6 and new 10 give 20,
    // keeping content at the same place inside the drawn background.
    button.setPaddingRelative(
        paddingStart, paddingTop + insetTop - insetsTopPrevious, paddingEnd, paddingBottom + insetBottom - insetsBottomPrevious);
  }

  public void updateColors() {
    // Changes only stroke width and colors, not fill tint, matching updateBackground's choice for
    // each layer; skipped entirely before the first build.
    MaterialShapeDrawable materialShapeDrawable = getShapeDrawable(false);
    MaterialShapeDrawable secondary = getShapeDrawable(true);
    if (materialShapeDrawable != null) {
      materialShapeDrawable.setStrokeWidth(strokeWidth);
      materialShapeDrawable.invalidateSelf();
      materialShapeDrawable.setStrokeColor(strokeColor);
      if (secondary != null) {
        int rippleColorForStroke = hasBackground ? ThemeColors.resolveViewColorAttr(R.attr.colorSurface, button) :
          Color.TRANSPARENT;
        secondary.setStrokeWidth(strokeWidth);
        secondary.invalidateSelf();
        secondary.setStrokeColor(ColorStateList.valueOf(rippleColorForStroke));
      }
    }
  }


}
