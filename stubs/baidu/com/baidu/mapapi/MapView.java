// Stand-in for the Baidu SDK class MapView, written from its callers in this project.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view group with no map tiles: a flat background colour (satellite and traffic each
 * change it), its overlays drawn over it in list order, and child views placed by their
 * MapView.LayoutParams. A tap (the finger lifted) goes to the overlays from the last to the first
 * until one takes it.
 */
public class MapView extends ViewGroup {
	// plain, plain + traffic, satellite, satellite + traffic
	private static final int[] BACKGROUNDS = { 0xffefebe2, 0xfff5e1bd, 0xff3d4b3a, 0xff57503a };
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Projection mProjection = new Projection(this);
	private final MapController mController = new MapController(this);
	private boolean mSatellite;
	private boolean mTraffic;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		updateBackground();
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom controls are drawn here
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		// overlays are always drawn here
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		updateBackground();
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
		updateBackground();
	}

	private void updateBackground() {
		setBackgroundColor(BACKGROUNDS[(mSatellite ? 2 : 0) + (mTraffic ? 1 : 0)]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays.toArray(new Overlay[0])) {
			// Only the non-shadow pass is made. The SDK view first draws every overlay with shadow
			// true, then again with it false.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lifted finger counts, so a drag neither pans nor zooms the map as it does in
		// the SDK view. The event is always consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
			for (int i = overlays.length - 1; i >= 0; i--) {
				if (overlays[i].tap((int) event.getX(), (int) event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child goes to the pixel of its point plus x, y (or to x, y when the point is null) and is
	 * aligned there by its alignment, a Gravity value: BOTTOM_CENTER puts the middle of its bottom
	 * edge on that pixel. Children without MapView.LayoutParams go to the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0, alignment = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					Point p = mProjection.toPixels(lp.point, null);
					x = p.x;
					y = p.y;
				}
				x += lp.x;
				y += lp.y;
				alignment = lp.alignment;
			}
			int horizontal = alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			} else if (horizontal == Gravity.RIGHT) {
				x -= w;
			}
			if (vertical == Gravity.CENTER_VERTICAL) {
				y -= h / 2;
			} else if (vertical == Gravity.BOTTOM) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 81
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
