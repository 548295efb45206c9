/*
 * Holds the drawing state shared by a rectangular canvas item: its outer bounds, fill paint,
 * anti-aliased text paint, an optional icon and the gap beside it. The setters only store values,
 * and subclasses read these fields when laying out and drawing. Set the margins before calling
 * setBounds, since it applies them once at call time.
 */
package quanovex.biz.vmsoftlib.graphics.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

public abstract class CanvasItem {
    protected final RectF bounds = new RectF();
    protected final Paint paint = new Paint();

    protected Bitmap icon = null;
    protected final RectF textBounds = new RectF();
    protected final TextPaint textPaint = new TextPaint();

    protected int iconGap;
    protected int topMargin;
    protected int bottomMargin;

    public void setBounds(final float left, final float top, final float right, final float bottom) {
        // Margins widen the box outward: top 10 and bottom 5 turn (0, 20, 100, 60) into bounds (0,
        // 10, 100, 65).
        bounds.set(left, top - topMargin, right, bottom + bottomMargin);
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIconGap(int iconGap) {
        this.iconGap = iconGap;
    }

    public void setTextSize(final float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(final int textColor) {
        textPaint.setColor(textColor);
    }

    public void setFillColor(final int fillColor, int alpha) {
        paint.setColor(fillColor);
        paint.setAlpha(alpha);
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        paint.setStyle(paintStyle);
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public CanvasItem() {
        textPaint.setAntiAlias(true);
    }
}
