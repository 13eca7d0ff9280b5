/*
 * Holds one reviewed question: the farmer's title, the first expert answer with its id, and the
 * agree and query counts as text. Every field starts as "", so a getter returns null only if a
 * setter was given null. AnalysisSeversMessages.reviewListMessage fills it and AgreeOrQueryAdapter
 * reads it.
 */
package com.cloud.specialse.bean;

/**
 * 点评过的问题：农户的问题、专家的回答和赞同/质疑数
 */
public class AgreeOrQueryQuestionBean {
	private String questionUUID = "";
	private String frameTitle = "";
	/**
	 * Counts are kept as the server's strings and only joined into display text, so they are never
	 * parsed.
	 */
	private String negativeNum = "";
	private String affirmativeNum = "";
	private String createTime = "";
	/**
	 * Written with the number of expert answers as text; this type offers no getter for it, and
	 * the same holds for expertUuid.
	 */
	private String secondOpinion = "";
	private String expertUuid = "";
	private String expertContent = "";
	/**
	 * "0" 赞同, "1" 质疑
	 */
	private String sugesst = "";

	public String getQuestionUUID() {
		return questionUUID;
	}

	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}

	public String getFrameTitle() {
		return frameTitle;
	}

	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
	}

	public String getNegativeNum() {
		return negativeNum;
	}

	public void setNegativeNum(String negativeNum) {
		this.negativeNum = negativeNum;
	}

	public String getAffirmativeNum() {
		return affirmativeNum;
	}

	public void setAffirmativeNum(String affirmativeNum) {
		this.affirmativeNum = affirmativeNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSecondOpinion(String secondOpinion) {
		this.secondOpinion = secondOpinion;
	}

	public void setExpertUuid(String expertUuid) {
		this.expertUuid = expertUuid;
	}

	public String getExpertContent() {
		return expertContent;
	}

	public void setExpertContent(String expertContent) {
		this.expertContent = expertContent;
	}

	public String getSugesst() {
		return sugesst;
	}

	/**
	 * Any value other than "1" is shown as agreement by AgreeOrQueryAdapter.
	 */
	public void setSugesst(String sugesst) {
		this.sugesst = sugesst;
	}
}
