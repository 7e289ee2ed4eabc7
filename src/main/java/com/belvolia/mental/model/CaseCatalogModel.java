/*
 * Plain data holder pairing a catalog name with an HTML page address; its methods only get and
 * set, with no checks.
 */
package com.belvolia.mental.model;

public class CaseCatalogModel {

	String catalogName;

	String htmlUrl;

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

}
