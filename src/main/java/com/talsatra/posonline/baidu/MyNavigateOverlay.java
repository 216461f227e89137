/*
 * Projects the GeoPoints to screen pixels on every draw and strokes one path through them, so the
 * line follows pans and zooms. Polyline extends it, changing the colour and replacing mPoints
 * later.
 */
package com.talsatra.posonline.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

/**
 * A line through the points in order: a two-point follow segment or a whole playback route. Null
 * points are skipped; fewer than two points draw nothing.
 */
public class MyNavigateOverlay extends Overlay {
	protected Paint mLinePaint = new Paint();

	protected GeoPoint[] mPoints;

	public MyNavigateOverlay(GeoPoint[] points) {
		super();
		mPoints = points;
		// An ARGB colour with partial alpha, stroked 4 px wide with round joins and ends.
		mLinePaint.setColor(0xcc0050e0);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4.0f);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mLinePaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;

		Projection projection = mapView.getProjection();
		Path path = new Path();
		int count = 0;
		for (GeoPoint geoPoint : mPoints) {
			if (geoPoint == null)
				continue;
			Point point = projection.toPixels(geoPoint, null);
			// The count rises only for points that are drawn, so the first non-null point starts
			// the path even after leading nulls.
			if (count++ == 0)
				path.moveTo(point.x, point.y);
			else
				path.lineTo(point.x, point.y);
		}
		if (count > 1)
			canvas.drawPath(path, mLinePaint);
	}
}
