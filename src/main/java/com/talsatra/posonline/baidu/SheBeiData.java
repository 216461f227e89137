/*
 * Plain holder for one device record. Every field is a string that starts empty, so readers never
 * meet null before the data is filled in.
 */
package com.talsatra.posonline.baidu;

public class SheBeiData
{
	public String shebeiID = "";// 设备ID
	public String shebeiName = "";// 设备名称
	public String shebeiNumber = "";// 设备编号
	public String shebeiPhone = "";// 设备电话
	public String createTime = "";// 创建日期
	public String overTime = "";// 到期日期
	public String contactMan = "";// 联系人
	public String contactPhone = "";// 联系人电话
	public String loginPwd = "";// 登录密码
	public String shebeiType = "";// 设备类型
	public String belongUser = "";// 所属用户
	public String remark = "";// 备注
}
