/*
 * One point of a playback track, each value kept as the text the reply gave.
 */
package com.talsatra.posonline.baidu;

public class PlayBackData
{
	public String Lon = "";// 经度
	public String Lat = "";// 纬度
	public String Speed = "";// 速度
	public String Direct = "";// 方向
	public String GPSTime = "";// 定位时间
	public String RevTime = "";// 接收时间
	public String GPSFlag = "";// 定位方式
	public String Mileage = "0";// 里程，轨迹数据不带里程
	public String Status = "";// 状态
}
