/*
 * Mutable pay order record: amount, order id, extra info, product id, name and description, plus
 * status, msg and result. Every field has a plain getter and setter, and nothing is checked. money
 * is a string, so no rounding or conversion happens here. status starts at 0, so an order is not
 * in state 7 until it is set.
 */
package com.sp.sdk.entity;

/** 支付订单: status 7 表示获取支付信息成功, 由游戏启动渠道支付 */
public class PayOrder {
	private String money;
	private String orderid;
	private String extendInfo;
	private String productid;
	private String productname;
	private String productdesc;
	private int status;
	private String msg;
	private String result;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductdesc() {
		return productdesc;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
