/*
 * Holds one catalog entry as package-access fields with getter and setter pairs and no other
 * logic; setters assign their argument as given. Int fields default to 0 and String fields to null
 * until set.
 */
package com.belvolia.mental.model;

public class PeriodCatalogModel {
	
	int hisCatalogId;
	
	String hisCatalogName;
	
	/**
	 * A plain int; nothing in this class sorts or compares entries by it.
	 */
	int sorter;
	
	/**
	 * Kept as a bare int beside hisCatalogId; the class holds no reference to any other object.
	 */
	int hisId;
	
	String bigImage;
	
	String normalImage;
	
	String htmlUrl;
	
	String hisCatalogDesc;
	
	String hisCatalogAnalyte;

	public int getHisCatalogId() {
		return hisCatalogId;
	}

	public void setHisCatalogId(int hisCatalogId) {
		this.hisCatalogId = hisCatalogId;
	}

	public String getHisCatalogName() {
		return hisCatalogName;
	}

	public void setHisCatalogName(String hisCatalogName) {
		this.hisCatalogName = hisCatalogName;
	}

	public int getSorter() {
		return sorter;
	}

	public void setSorter(int sorter) {
		this.sorter = sorter;
	}

	public int getHisId() {
		return hisId;
	}

	public void setHisId(int hisId) {
		this.hisId = hisId;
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

	public String getHisCatalogDesc() {
		return hisCatalogDesc;
	}

	public void setHisCatalogDesc(String hisCatalogDesc) {
		this.hisCatalogDesc = hisCatalogDesc;
	}

	public String getHisCatalogAnalyte() {
		return hisCatalogAnalyte;
	}

	public void setHisCatalogAnalyte(String hisCatalogAnalyte) {
		this.hisCatalogAnalyte = hisCatalogAnalyte;
	}
	
	
}
