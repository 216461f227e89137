/*
 * Holds one tracked object's row as the text values the server sent. Every field starts as "", so
 * a field that is never filled reads as empty rather than null.
 */
package com.talsatra.posonline.baidu;

public class ObjectData
{
	public String mObjectID = "";// 目标ID
	public String mObjectName = "";// 目标名称
	public String mObjectType = "";// 目标类型
	public String mObjectCode = "";// 设备编号
	public String mHoldID = "";// 所属用户ID
	public String mHoldName = "";// 所属用户
	public String mSIM = "";// SIM卡号
	/**
	 * Coordinates stay text here; code that draws them has to parse them.
	 */
	public String mLon = "";// 经度
	public String mLat = "";// 纬度
	public String mSpeed = "";// 速度
	public String mDirect = "";// 方向
	public String mGPSTime = "";// 定位时间
	public String mRcvTime = "";// 接收时间
	public String mMileage = "";// 里程
	public String mGPSFlag = "";// 定位方式
	public String mStatusDes = "";// 状态描述
	public String mTransType = "";// 传输方式
	public String misAlarm = "";// 是否报警
	public String mDefenseRadius = "";// 设防半径
	public String mDeLon = "";// 设防经度
	public String mDeLat = "";// 设防纬度
	public String mAlarmDesc = "";// 报警描述
}
