/*
 * Draws a rounded box with an optional icon at its left and wrapped text centered in the space
 * beside it. buildLayout must run after the bounds, icon, gap and text are set and before draw,
 * because it fixes the text area and wraps the text to that width.
 */
package quanovex.biz.vmsoftlib.graphics.item;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;

public class TextItem extends CanvasItem {
    private String text;

    private StaticLayout layout;

    public TextItem() {}

    public TextItem(final String text) {
        this.text = text;
    }

    public void setText(final String newText) {
        text = newText;
    }

    public void buildLayout(Layout.Alignment alignment, float spacingMult, float spacingAdd, boolean includePad) {
        int textStartX = 0;
        if (icon != null) {
            // With bounds.left 10, a 32-pixel icon and gap 8, text starts at 10 + 32 + 8 + 5 = 55,
            // and its right edge sits one gap inside the bounds.
            textStartX = (int) (bounds.left + (icon.getWidth() + (iconGap + /*padding*/5)));
        }
        if (textStartX <= 0) {
            textBounds.set(bounds);
        } else {
            textBounds.set(textStartX, bounds.top, bounds.right - iconGap, bounds.bottom);
        }

        assert text != null;
        layout = new StaticLayout(text, textPaint, (int) textBounds.width(), alignment, spacingMult, spacingAdd, includePad);
    }

    public void draw(final Canvas canvas, final float rx, final float ry) {
        canvas.drawRoundRect(bounds, rx, ry, paint);

        if (icon != null) {
            final int iconStartX = (int) (bounds.left + iconGap);
            final int iconStartY = (int) (bounds.centerY() - (icon.getHeight()) / 2);

            canvas.drawBitmap(icon, iconStartX, iconStartY, null);
        }

        // Centers the wrapped block in textBounds, not bounds, so the text stays clear of the
        // icon; save and restore undo the translation.
        final int textStartX = (int) textBounds.centerX() - layout.getWidth() / 2;
        final int textStartY = (int) textBounds.centerY() - layout.getHeight() / 2;

        canvas.save();
        canvas.translate(textStartX, textStartY);

        layout.draw(canvas);
        canvas.restore();
    }
}
