/*
 * Works the pull-to-refresh header through its top padding. The header is hidden by a negative top
 * padding equal to its measured height. A downward drag that began at the top of the list lowers
 * that padding by half the finger's distance, and the state switches between PULL and RELEASE at
 * the header's height. Every touch event still goes on to ListView's own handling.
 */
package com.talsatra.posonline.baidu.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsatra.posonline.baidu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header (layout head): pulled down past the header's height
 * from the top of the list and released, it calls onRefresh until onRefreshComplete. The header
 * is item 0, so every row's position is one more than its index.
 */
public class MyListView extends ListView
{
	/**
	 * DONE also hides the header again; REFRESHING blocks new pulls until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;
	private int mState = DONE;
	/**
	 * -1 means no pull is being tracked; any value from 0 up is the y where the pull began.
	 */
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, String name)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mHeadView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured before it is attached, with unspecified limits, so its height is
		// already known here for hiding it.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press starts a pull only when the header, item 0, is in view.
			mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began below the top starts counting once the list has scrolled back to
			// its top.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = event.getY();
			}
			if (mStartY >= 0 && mState != REFRESHING) {
				// The cast applies to the difference, then the halving is integer: a 250 px drag
				// gives 125, so with a 100 px header the state becomes RELEASE and the top padding
				// 25.
				int pulled = (int) (event.getY() - mStartY) / 2;
				// A zero or upward move leaves the state and padding as they were.
				if (pulled > 0) {
					setState(pulled >= mHeadHeight ? RELEASE : PULL);
					mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mState == RELEASE) {
				setState(REFRESHING);
				// Padding 0 keeps the whole header showing while the refresh runs.
				mHeadView.setPadding(0, 0, 0, 0);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL) {
				setState(DONE);
			}
			// Every release ends tracking, so the next pull needs a new start.
			mStartY = -1;
			break;
		}
		// Passed on in every case, so scrolling and item clicks still work.
		return super.onTouchEvent(event);
	}

	private void setState(int state)
	{
		mState = state;
		mArrowImageView.setVisibility(state == PULL || state == RELEASE ? View.VISIBLE : View.GONE);
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL) {
			mTipsTextView.setText("下拉刷新");
		} else if (state == RELEASE) {
			mTipsTextView.setText("松开刷新");
		} else if (state == REFRESHING) {
			mTipsTextView.setText("正在刷新...");
		} else {
			mTipsTextView.setText("下拉刷新");
			// Only DONE hides the header again.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		}
	}

	public void setonRefreshListener(OnRefreshListener listener)
	{
		mRefreshListener = listener;
	}

	public void onRefreshComplete()
	{
		setState(DONE);
		mLastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
}
