/*
 * Holds one user-account record, plus the paging totals of the list it came from, all as strings.
 * Every field starts empty except uUserName.
 */
package com.talsatra.posonline.baidu;

public class UserData {

	public String uRecords = "";// 总的记录条数
	public String uPageCount = "";// 一共分了多少页
	public String uPageSize = "";// 一页显示多少条数据
	public String uCurrectt = "";// 当前第几页
	public String uUserTitle = "";// 用户的标题
	public String uName = "";// 用户的名称
	public String uUserID = "";// 用id，有些操作是需要用到的
	public String uParentName = "";// 上级机构
	public String uHoldID = "";// 子机构名称
	public String uUserType = "";// 账户类型
	public String uCreateTime = "";// 到期时间
	public String uAdress = "";// 地址
	public String uContacter = "";// 联系人
	public String uContacterPhone = "";// 联系人电话
	public String uPassword = "";//解除用不到
	/**
	 * Unlike the other fields, this one is null until it is assigned.
	 */
	public String uUserName;//解除 用不到
}
