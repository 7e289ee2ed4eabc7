/*
 * Holds one scale record in private fields reachable only through getter and setter pairs, with no
 * method that checks or converts its input. Numeric fields default to 0 and String fields to null
 * until a setter runs.
 */
package com.belvolia.mental.model;

public class GaugeModel {
	
	private int scaleId;
	
	private String scaleName;
	
	private String scaleDesc;
	
	private String scaleBigImage;
	
	private String scaleNormalImage;
	
	private String isFree;
	
	/**
	 * A double, while oldPrice below is a String, so comparing the two prices needs parsing first.
	 */
	private double scalePrice;
	
	private int typeId;
	
	/**
	 * ageMin and ageMax are independent ints; nothing here checks that ageMin is at most ageMax,
	 * and both read 0 when never set.
	 */
	private int ageMin;
	
	private int ageMax;
	
	/**
	 * isResult, isTestresult, isAvg and isChart are Strings, not booleans, so the setters accept
	 * any text and a flag that was never set reads as null.
	 */
	private String isResult;
	
	private String isTestresult;
	
	private String isAvg;
	
	private String isChart;
	
	private String chartBigTitle;
	
	private String chartSmallTitle;
	
	/**
	 * Held as text, not as a counter, so incrementing it requires parsing.
	 */
	private String clickTimes;
	
	private String isHot;
	
	/**
	 * Stored as text, unlike the double oldPrice in CaseModel, so the two models cannot share
	 * price-handling code unchanged.
	 */
	private String oldPrice;

	public int getScaleId() {
		return scaleId;
	}

	public void setScaleId(int scaleId) {
		this.scaleId = scaleId;
	}

	public String getScaleName() {
		return scaleName;
	}

	public void setScaleName(String scaleName) {
		this.scaleName = scaleName;
	}

	public String getScaleDesc() {
		return scaleDesc;
	}

	public void setScaleDesc(String scaleDesc) {
		this.scaleDesc = scaleDesc;
	}

	public String getScaleBigImage() {
		return scaleBigImage;
	}

	public void setScaleBigImage(String scaleBigImage) {
		this.scaleBigImage = scaleBigImage;
	}

	public String getScaleNormalImage() {
		return scaleNormalImage;
	}

	public void setScaleNormalImage(String scaleNormalImage) {
		this.scaleNormalImage = scaleNormalImage;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public double getScalePrice() {
		return scalePrice;
	}

	public void setScalePrice(double scalePrice) {
		this.scalePrice = scalePrice;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getAgeMin() {
		return ageMin;
	}

	public void setAgeMin(int ageMin) {
		this.ageMin = ageMin;
	}

	public int getAgeMax() {
		return ageMax;
	}

	public void setAgeMax(int ageMax) {
		this.ageMax = ageMax;
	}

	public String getIsResult() {
		return isResult;
	}

	public void setIsResult(String isResult) {
		this.isResult = isResult;
	}

	public String getIsTestresult() {
		return isTestresult;
	}

	public void setIsTestresult(String isTestresult) {
		this.isTestresult = isTestresult;
	}

	public String getIsAvg() {
		return isAvg;
	}

	public void setIsAvg(String isAvg) {
		this.isAvg = isAvg;
	}

	public String getIsChart() {
		return isChart;
	}

	public void setIsChart(String isChart) {
		this.isChart = isChart;
	}

	public String getChartBigTitle() {
		return chartBigTitle;
	}

	public void setChartBigTitle(String chartBigTitle) {
		this.chartBigTitle = chartBigTitle;
	}

	public String getChartSmallTitle() {
		return chartSmallTitle;
	}

	public void setChartSmallTitle(String chartSmallTitle) {
		this.chartSmallTitle = chartSmallTitle;
	}

	public String getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(String clickTimes) {
		this.clickTimes = clickTimes;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	
}
