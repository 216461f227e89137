/*
 * Draws the own-position icon centred on mPos and then PopupOverlay's bubble above it, both only
 * once a position is set.
 */
package com.talsatra.posonline.baidu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.MapView;

/**
 * The "my position" bubble: the mypos icon centred on the point, and above it the text bubble of
 * PopupOverlay. MyPosTapHandler sets the point and the texts.
 */
public class MyPosOverlay extends PopupOverlay {
	private Drawable mIcon;

	public MyPosOverlay(Resources res, MapView mapView) {
		super(res, mapView);
		mIcon = res.getDrawable(R.drawable.mypos);
		// Intrinsic sizes can be -1 for drawables that have none; clamping to 0 keeps the bounds
		// valid.
		int w = Math.max(0, mIcon.getIntrinsicWidth());
		int h = Math.max(0, mIcon.getIntrinsicHeight());
		// An odd size puts the extra pixel on the right and bottom: a width of 31 gives -15 to 16.
		mIcon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		// The tail's tip stops at the icon's top edge.
		mLift = h / 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mPos == null)
			return;

		Point point = mapView.getProjection().toPixels(mPos, null);
		// The translate puts the canvas origin on the point, and restore undoes it before the
		// bubble is drawn.
		canvas.save();
		canvas.translate(point.x, point.y);
		mIcon.draw(canvas);
		canvas.restore();
		super.draw(canvas, mapView, shadow);
	}
}
