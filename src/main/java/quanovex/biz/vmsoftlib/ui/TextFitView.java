/*
 * Base view that keeps the padded drawing area size in fields for subclasses and offers a helper
 * that sizes a Paint so a string's height fits an area.
 */
package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TextFitView extends View {

    protected float horizontalPadding = 0;
    protected float verticalPadding = 0;
    protected float viewWidth = 0;
    protected float viewHeight = 0;
    protected float maxTextSize = 0;

    public TextFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Scales the text size so that the text height fills 70% of the area height
    protected void adjustTextSize(RectF inAreaRect, Paint textPaint, String text) {

        // Empty text leaves the paint untouched, keeping its previous size; text must be non-null.
        if(text.length() > 0) {

            textPaint.setTextSize(100);
            textPaint.setTextScaleX(1.0f);

            Rect textBound = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBound);

            int textHeight = textBound.bottom - textBound.top;
            // Glyph height grows roughly in step with text size, so measuring at 100 gives a
            // ratio: if the text is 50 px tall at 100 and the area is 200 px, the size becomes 100
            // * (200 * 0.7 / 50) = 280. Width is not checked.
            float finalTextSize = 100 * (inAreaRect.height() * 0.7f / textHeight);

            // Text with no height, such as only whitespace, keeps the measuring size.
            if (textHeight > 0)
                textPaint.setTextSize(finalTextSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        horizontalPadding = getPaddingLeft() + getPaddingRight();
        verticalPadding = getPaddingTop() + getPaddingBottom();
        // Example: width 300 with 10 left and 10 right padding gives viewWidth 280.
        viewWidth = w - horizontalPadding;
        viewHeight = h - verticalPadding;
    }

}
