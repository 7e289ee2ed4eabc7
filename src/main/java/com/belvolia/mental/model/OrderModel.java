/*
 * Plain data holder for an order: the third-party order number, the goods bought, the amount, the
 * work status and the creation date as text. No method here validates or converts anything.
 */
package com.belvolia.mental.model;

public class OrderModel {

	String thirdOrderNo;

	int goodsId;

	String goodsName;

	String goodsType;

	/**
	 * A boxed Integer, unlike goodsId, so it can hold null; unboxing a null getMeasureId() into an
	 * int throws NullPointerException.
	 */
	Integer measureId;

	double orderMoney;

	String workStatus;

	/**
	 * Kept as the raw string; nothing here parses it into a date.
	 */
	String createDate;

	public String getThirdOrderNo() {
		return thirdOrderNo;
	}

	public void setThirdOrderNo(String thirdOrderNo) {
		this.thirdOrderNo = thirdOrderNo;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public Integer getMeasureId() {
		return measureId;
	}

	public void setMeasureId(Integer measureId) {
		this.measureId = measureId;
	}

	public double getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(double orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
