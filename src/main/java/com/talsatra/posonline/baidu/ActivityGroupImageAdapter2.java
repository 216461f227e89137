/*
 * Builds tab cells the same way with three entries. getView inflates group_bottom_item, sets the
 * icon and label for positions 0 to 2, and marks the cell at index with home_btn_bg_d. SetFocus
 * moves index and invalidates the data set so every cell is rebuilt. Positions 3 and up get the
 * bare layout.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityGroupImageAdapter2 extends BaseAdapter
{
	private int bottomnum;
	private LayoutInflater layoutinflater;
	private View myview;
	/**
	 * Starts at 0, so the first cell is highlighted until SetFocus is called.
	 */
	private int index=0;

	public void SetFocus(int number){	
		index=number;
		this.notifyDataSetInvalidated();
	}
	
	public ActivityGroupImageAdapter2(Context context, int num)
	{
		bottomnum = num;
		layoutinflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return bottomnum;
	}

	@Override
	public Object getItem(int position)
	{
		// The position itself serves as both the item and its id, since no data list backs the
		// cells.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		myview = layoutinflater.inflate(R.layout.group_bottom_item, null);
		ImageView imageview = (ImageView) myview.findViewById(R.id.imageview_bottom);
		TextView textview = (TextView) myview.findViewById(R.id.textview_bottom);
		
		if (position  == 0)
		{
			imageview.setBackgroundResource(R.drawable.menu_icon_1);
			textview.setText("功能介绍");
		}
		if (position  == 1)
		{
			imageview.setBackgroundResource(R.drawable.menu_icon_2);
			textview.setText("使用向导");
		}
		if (position  ==2)
		{
			imageview.setBackgroundResource(R.drawable.menu_icon_3);
			textview.setText("许可协议");
		} 
		 if(position==index){
			 myview.setBackgroundResource(R.drawable.home_btn_bg_d);
		 }
		 else{
			 myview.setBackgroundResource(0);
		 }
		return myview;
	}
}
