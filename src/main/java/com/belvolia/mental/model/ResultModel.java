/*
 * Holds one result row as package-access fields with getter and setter pairs and no other logic.
 * Setters store values unchanged, so scores and ids may be any int, including negatives. Unset
 * ints read 0 and unset Strings read null.
 */
package com.belvolia.mental.model;

public class ResultModel {

	/**
	 * Free text stored as given; nothing here derives it from score.
	 */
	String assess;

	int groupId;

	String groupName;

	int groupassessId;

	String groupassessName;

	/**
	 * highSync and lowSync are Strings held side by side, with no check linking either to score.
	 */
	String highSync;

	String lowSync;

	int measureId;

	int mtgId;

	String remark;

	int scaleId;

	/**
	 * An int, so any fractional score must be rounded or truncated before setScore is called.
	 */
	int score;

	/**
	 * A plain int; no ordering is applied inside this class.
	 */
	int sorter;

	String stage;

	public String getAssess() {
		return assess;
	}

	public void setAssess(String assess) {
		this.assess = assess;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupassessId() {
		return groupassessId;
	}

	public void setGroupassessId(int groupassessId) {
		this.groupassessId = groupassessId;
	}

	public String getGroupassessName() {
		return groupassessName;
	}

	public void setGroupassessName(String groupassessName) {
		this.groupassessName = groupassessName;
	}

	public String getHighSync() {
		return highSync;
	}

	public void setHighSync(String highSync) {
		this.highSync = highSync;
	}

	public String getLowSync() {
		return lowSync;
	}

	public void setLowSync(String lowSync) {
		this.lowSync = lowSync;
	}

	public int getMeasureId() {
		return measureId;
	}

	public void setMeasureId(int measureId) {
		this.measureId = measureId;
	}

	public int getMtgId() {
		return mtgId;
	}

	public void setMtgId(int mtgId) {
		this.mtgId = mtgId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getScaleId() {
		return scaleId;
	}

	public void setScaleId(int scaleId) {
		this.scaleId = scaleId;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSorter() {
		return sorter;
	}

	public void setSorter(int sorter) {
		this.sorter = sorter;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

}
