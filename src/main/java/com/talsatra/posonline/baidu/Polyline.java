/*
 * Draws the playback trail with MyNavigateOverlay's line drawing in its own colour, then labels
 * the newest point with its GPS time on a light box. The label is drawn after the line, so the
 * text sits on top. Until setPlayBackList is called there are no points, and nothing is drawn.
 */
package com.talsatra.posonline.baidu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;

/**
 * The playback trail: a line through the last points played (ShowInMap keeps at most 15), with the
 * GPS time of the newest point written beside it.
 */
public class Polyline extends MyNavigateOverlay {
	private Paint mTextPaint = new Paint();

	private Paint mTextBg = new Paint();

	private String mGpsTime;

	public Polyline() {
		super(new GeoPoint[0]);
		mLinePaint.setColor(0xccff3000);
		mTextPaint.setColor(0xff000000);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(20.0f);
		mTextBg.setColor(Color.argb(170, 255, 255, 200));
	}

	/**
	 * The points are copied, so later changes to the list show only after the next call.
	 */
	public void setPlayBackList(ArrayList<GeoPoint> playBackList, String gpsTime) {
		mPoints = playBackList.toArray(new GeoPoint[0]);
		mGpsTime = gpsTime;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The label needs a non-null last point and a time; without either, only the line is
		// drawn, if there is one.
		if (shadow || mPoints.length == 0 || mPoints[mPoints.length - 1] == null || mGpsTime == null)
			return;

		// The time sits to the lower right of the head, on a light box padded 4 px.
		Point head = mapView.getProjection().toPixels(mPoints[mPoints.length - 1], null);
		Rect bounds = new Rect();
		mTextPaint.getTextBounds(mGpsTime, 0, mGpsTime.length(), bounds);
		// The text starts 12 px right of the head, and its baseline is 12 px plus the text height
		// below it: a 20 px high text at head (100, 200) gets its baseline at (112, 232).
		int x = head.x + 12;
		int y = head.y + 12 + bounds.height();
		// The box is drawn first and the text second, so the box does not cover the text.
		canvas.drawRect(x - 4, y - bounds.height() - 4, x + bounds.width() + 4, y + 4, mTextBg);
		canvas.drawText(mGpsTime, x, y, mTextPaint);
	}
}
