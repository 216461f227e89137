/*
 * Draws a text bubble with a pointed tail above a map point, sized to its longest line and its
 * number of lines. Padding, tail and text size scale with screen density, so the bubble looks the
 * same across screens. MyPosOverlay extends it and sets mLift so the tail stops above its icon.
 * Callers change what is shown through setPos and setShowTexts and then invalidate the map, as
 * MyPosTapHandler does.
 */
package com.talsatra.posonline.baidu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

/**
 * A text bubble whose tail points at mPos, one line per entry of the texts (CarTapHandler gives
 * four: name, mileage, status, address). Nothing is drawn until both are set.
 */
public class PopupOverlay extends Overlay {
	private Paint mTextPaint = new Paint();

	private Paint mBgPaint = new Paint();

	private Paint mBorderPaint = new Paint();

	/**
	 * Pixels per dp, used for the padding, the tail and the text size.
	 */
	private float mDensity;

	protected GeoPoint mPos;

	private String[] mTexts;

	/** Pixels between mPos and the tip of the tail. */
	protected int mLift;

	public PopupOverlay(Resources res, MapView mapView) {
		super();
		mDensity = res.getDisplayMetrics().density;
		mTextPaint.setColor(0xff000000);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(14 * mDensity);

		mBgPaint.setColor(0xf0ffffff);
		mBgPaint.setAntiAlias(true);

		mBorderPaint.setColor(0xff808080);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mPos == null || mTexts == null)
			return;

		Projection projection = mapView.getProjection();
		Point point = projection.toPixels(mPos, null);
		float pad = 6 * mDensity;
		float tail = 8 * mDensity;
		// One line's height including spacing; each entry of the texts takes one such step.
		float lineHeight = mTextPaint.getFontSpacing();
		float width = 0;
		for (String text : mTexts) {
			// A null entry measures as empty but still takes a line.
			width = Math.max(width, mTextPaint.measureText(text == null ? "" : text));
		}

		// The bubble is centred above the point, its tail's tip mLift pixels above it.
		float bottom = point.y - mLift - tail;
		// With density 2, pad is 12, tail is 16, and lineHeight is 33. Three lines then give a box
		// 123 px high (3 × 33 + 2 × 12), with its bottom 16 px above the tail's tip.
		RectF bubble = new RectF(point.x - width / 2 - pad, bottom - mTexts.length * lineHeight - 2 * pad,
				point.x + width / 2 + pad, bottom);
		Path tip = new Path();
		tip.moveTo(point.x - tail, bottom);
		tip.lineTo(point.x, point.y - mLift);
		tip.lineTo(point.x + tail, bottom);
		tip.close();
		// The tail is drawn before the box, so the box's border is drawn over the tail's top edge.
		canvas.drawPath(tip, mBgPaint);
		canvas.drawRoundRect(bubble, pad, pad, mBgPaint);
		canvas.drawRoundRect(bubble, pad, pad, mBorderPaint);

		// ascent is negative, so subtracting it puts the first baseline where the tops of the
		// glyphs sit pad below the box's top.
		float y = bubble.top + pad - mTextPaint.ascent();
		for (String text : mTexts) {
			if (text != null)
				canvas.drawText(text, bubble.left + pad, y, mTextPaint);
			y += lineHeight;
		}
	}

	public void setPos(GeoPoint pos) {
		mPos = pos;
	}

	public void setShowTexts(String[] texts) {
		mTexts = texts;
	}
}
