/*
 * Plain data holder for a named configuration entry with three free-text fields, desc1 to desc3;
 * nothing here gives them meaning.
 */
package com.belvolia.mental.model;

public class VersionModel {

	String confName;

	String desc1;

	String desc2;

	String desc3;

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

}
