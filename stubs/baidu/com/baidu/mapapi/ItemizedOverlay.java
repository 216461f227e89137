// Stand-in for the Baidu SDK class ItemizedOverlay, written from its callers in this project.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Draws its marker at each item's point. The items are those createItem gave at the last
 * populate(). A tap within the marker's bounds of an item, or within TOUCH_SLOP pixels of them,
 * calls onTap with that item's index; the item drawn last is tried first.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	static final int TOUCH_SLOP = 10;
	private final Drawable mMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that it is centred on the item's point.
	 */
	protected static Drawable boundCenter(Drawable marker) {
		int w = Math.max(0, marker.getIntrinsicWidth());
		int h = Math.max(0, marker.getIntrinsicHeight());
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
		if (!mItems.contains(mFocus)) {
			mFocus = null;
		}
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here. The SDK overlay draws each marker's shadow during
		// that pass.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (Item item : mItems) {
			Point p = projection.toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean tap(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), null);
			Rect hit = new Rect(mMarker.getBounds());
			hit.offset(p.x, p.y);
			hit.inset(-TOUCH_SLOP, -TOUCH_SLOP);
			if (hit.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
