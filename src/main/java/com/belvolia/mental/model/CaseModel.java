/*
 * Holds one case record as plain fields with getter and setter pairs and no other logic; each
 * setter stores its argument unchanged, so nulls and any numeric value are accepted.
 */
package com.belvolia.mental.model;

public class CaseModel {
	
	/**
	 * Fields have package access, so classes in this package can read or write them without the
	 * accessors; ints and doubles default to 0 until set.
	 */
	int skillCaseId;
	
	String skillCaseName;
	
	int typeId;
	
	/**
	 * Prices are doubles here, including oldPrice, unlike GaugeModel, where oldPrice is a String.
	 */
	double price;
	
	String skillCaseDesc;
	
	double oldPrice;
	
	/**
	 * isHot, clickTimes and isFree are held as Strings rather than booleans or numbers, so any
	 * comparison or parsing is left to the code that reads them.
	 */
	String isHot;
	
	String bigImage;
	
	String normalImage;
	
	String htmlUrl;
	
	String clickTimes;
	
	String isFree;

	public int getSkillCaseId() {
		return skillCaseId;
	}

	public void setSkillCaseId(int skillCaseId) {
		this.skillCaseId = skillCaseId;
	}

	public String getSkillCaseName() {
		return skillCaseName;
	}

	public void setSkillCaseName(String skillCaseName) {
		this.skillCaseName = skillCaseName;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getSkillCaseDesc() {
		return skillCaseDesc;
	}

	public void setSkillCaseDesc(String skillCaseDesc) {
		this.skillCaseDesc = skillCaseDesc;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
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

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public String getClickTimes() {
		return clickTimes;
	}

	public void setClickTimes(String clickTimes) {
		this.clickTimes = clickTimes;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
	
	
}
