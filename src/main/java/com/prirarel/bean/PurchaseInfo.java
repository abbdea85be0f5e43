/*
 * Serializable holder for one in-app purchase (order id, product id, purchase data, its signature
 * and environment), each kept as a string behind a plain getter and setter.
 */
package com.prirarel.bean;

import java.io.Serializable;

public class PurchaseInfo implements Serializable{
	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter was
	 * given null.
	 */
	private String orderId = "";
	private String productId = "";
	private String iapData = "";
	private String iapSign = "";
	private String env = "";//测试模式还是生产模式

	public String getEnv() {
		return env;
	}

	public String getIapData() {
		return iapData;
	}

	public String getIapSign() {
		return iapSign;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setIapData(String iapData) {
		this.iapData = iapData;
	}

	public void setIapSign(String iapSign) {
		this.iapSign = iapSign;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
