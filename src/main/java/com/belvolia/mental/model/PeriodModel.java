/*
 * Plain data holder for one period entry: id, name, description, a big and a normal image address,
 * a free flag and a price.
 */
package com.belvolia.mental.model;

public class PeriodModel {

	int hisId;

	String hisName;

	String hisDesc;

	String bigImage;

	String normalImage;

	/**
	 * Stored as text rather than a boolean, so getIsFree() hands back whatever string was set, or
	 * null if none was.
	 */
	String isFree;

	/**
	 * A double that stays 0.0 until setPrice runs.
	 */
	double price;

	public int getHisId() {
		return hisId;
	}

	public void setHisId(int hisId) {
		this.hisId = hisId;
	}

	public String getHisName() {
		return hisName;
	}

	public void setHisName(String hisName) {
		this.hisName = hisName;
	}

	public String getHisDesc() {
		return hisDesc;
	}

	public void setHisDesc(String hisDesc) {
		this.hisDesc = hisDesc;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
