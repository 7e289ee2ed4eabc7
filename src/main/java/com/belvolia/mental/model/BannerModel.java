/*
 * Plain data holder for one banner entry: a numeric id, a type string and the image address that
 * AdPlayBanner loads with Glide.
 */
package com.belvolia.mental.model;

public class BannerModel {

	int id;

	String type;

	String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
