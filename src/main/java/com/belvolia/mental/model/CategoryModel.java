/*
 * Plain data holder for a category: numeric type id, display name and image address. The fields
 * have package access, so other classes in this package can set them without the setters.
 */
package com.belvolia.mental.model;

public class CategoryModel {

	int typeId;

	String typeName;

	String typeNormalImage;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeNormalImage() {
		return typeNormalImage;
	}

	public void setTypeNormalImage(String typeNormalImage) {
		this.typeNormalImage = typeNormalImage;
	}

}
