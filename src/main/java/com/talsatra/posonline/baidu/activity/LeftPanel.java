/*
 * A LinearLayout that starts hidden and is toggled by clicks on a bound view, telling an optional
 * listener after each change.
 */
package com.talsatra.posonline.baidu.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A panel at the left of the list: the bound view opens and closes it.
 */
public class LeftPanel extends LinearLayout
{
	private OnPanelStatusChangedListener mListener;

	public interface OnPanelStatusChangedListener
	{
		void onPanelClosed(LeftPanel panel);

		void onPanelOpened(LeftPanel panel);
	}

	public LeftPanel(Context context, int width, int height)
	{
		super(context);
		// width and height are the sizes passed to the LinearLayout params, in pixels or as layout
		// constants.
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setVisibility(View.GONE);
	}

	public void setBindView(View view)
	{
		// Replaces any click listener the bound view had before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getVisibility() == View.VISIBLE) {
					// The listener is told only after the visibility has changed, in both
					// directions.
					setVisibility(View.GONE);
					if (mListener != null)
						mListener.onPanelClosed(LeftPanel.this);
				} else {
					setVisibility(View.VISIBLE);
					if (mListener != null)
						mListener.onPanelOpened(LeftPanel.this);
				}
			}
		});
	}

	public void setContentView(View view)
	{
		// Only one content view is kept, and the new one fills the panel.
		removeAllViews();
		addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setOnPanelStatusChangedListener(OnPanelStatusChangedListener listener)
	{
		mListener = listener;
	}
}
