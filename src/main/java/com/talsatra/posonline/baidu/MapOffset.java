/*
 * Loads the mapoffset XML resource into a static lookup grid indexed by whole-degree longitude and
 * latitude. Init must run before mMap is read, and cells with no item stay null.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MapOffset
{
	public static final int BASELAT = 15;	// 纬度基准值
	public static final int BASELON = 75;	// 经度基准值
	/**
	 * After BASELON and BASELAT are subtracted, rows cover longitude 75 to 130 and columns cover
	 * latitude 15 to 55.
	 */
	public static String[][] mMap = new String[56][41];
	
	public static void Init(Context context) throws XmlPullParserException, IOException
	{
		XmlResourceParser parser = context.getResources().getXml(R.xml.mapoffset);
		try
		{
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type)
			{
				if (XmlPullParser.START_TAG == type)
				{
					if (parser.getName().equals("item"))
					{
						// 键格式为 "经度-纬度"
						String key = parser.getAttributeValue(0);
						String value = parser.getAttributeValue(1);					
						String[] keys = key.split("-");
						// Example: key "116-39" lands at mMap[41][24]; a key outside the grid
						// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
						// NumberFormatException.
						int lonIndex = Integer.parseInt(keys[0]) - BASELON;
						int latIndex = Integer.parseInt(keys[1]) - BASELAT;
						mMap[lonIndex][latIndex] = value;
					}
				}
				type = parser.next();
			}
		}
		finally
		{
			parser.close();
		}
	}
}
