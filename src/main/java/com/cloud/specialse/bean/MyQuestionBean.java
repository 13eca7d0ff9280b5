/*
 * Holds one row of the expert's question list as plain strings, each starting as "".
 * MyQuestionListAdapter reads title, farmer name, time, location and answer count. farmerHeadImg
 * and dispatch_type have setters only, so they are stored but never read back through this type.
 */
package com.cloud.specialse.bean;

/**
 * 我的问题列表的一行
 */
public class MyQuestionBean {
	private String questionUUID = "";
	private String farmerName = "";
	private String farmerHeadImg = "";
	private String title = "";
	private String location = "";
	/**
	 * Kept as text and shown as it is after "回答 ".
	 */
	private String answerNum = "";
	/**
	 * Raw server time; the adapter converts it when building the row.
	 */
	private String createTime = "";
	private String dispatch_type = "";

	public String getQuestionUUID() {
		return questionUUID;
	}

	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}

	public String getFarmerName() {
		return farmerName;
	}

	public void setFarmerName(String farmerName) {
		this.farmerName = farmerName;
	}

	public void setFarmerHeadImg(String farmerHeadImg) {
		this.farmerHeadImg = farmerHeadImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDispatch_type(String dispatch_type) {
		this.dispatch_type = dispatch_type;
	}
}
