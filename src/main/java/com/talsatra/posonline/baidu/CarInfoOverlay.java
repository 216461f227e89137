/*
 * Draws a name label on the map beside a point. setPosAndName stores both values, and each
 * non-shadow draw projects the point to pixels and paints a semi-transparent box with the text on
 * it. Nothing is drawn until a non-null name is set.
 */
package com.talsatra.posonline.baidu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

public class CarInfoOverlay extends Overlay {
	private Paint mTextPaint = new Paint();

	private Paint mTextBg;

	private Rect mTextRect;

	private GeoPoint mPos;

	private String mName;

	public CarInfoOverlay() {
		super();
		mTextPaint.setColor(0xff000000);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(24.0f);

		mTextBg = new Paint();
		mTextBg.setColor(Color.argb(170, 170, 150, 225));

		mTextRect = new Rect();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		if (shadow)
			return;

		Projection projection = mapView.getProjection();

		if (mName != null) {
			Point point = projection.toPixels(mPos, null);
			mTextPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
			
			int x = point.x + 16;
			int y = point.y + mTextRect.height() - 8;
			// Example: text 100 by 20 px at point (200, 300) gives x 216 and y 312, and a box from
			// (212, 288) to (320, 316), a 4 px margin around the text.
			Rect textRect = new Rect(x - 4, y - mTextRect.height() - 4, x
					+ mTextRect.width() + 4, y + 4);
			canvas.drawRect(textRect, mTextBg);
			canvas.drawText(mName, x, y, mTextPaint);
		}
	}

	public void setPosAndName(GeoPoint pos, String name) {
		mPos = pos;
		mName = name;
	}
}
