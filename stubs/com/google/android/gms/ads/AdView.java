/*
 * Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView). A stand-in written for this
 * build: it loads nothing from any network; once an ad is asked for it shows a plain placeholder,
 * a coloured box with the word "Ad", in a banner-sized slot.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		invalidate();
	}

	/** The placeholder has nothing running to pause or resume. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		request = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (request == null) return;
		canvas.drawColor(Color.rgb(0xFF, 0xD5, 0x4F));
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
