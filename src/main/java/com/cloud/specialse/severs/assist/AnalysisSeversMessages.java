/*
 * Parses server replies for the expert app. Each public method passes the reply text through
 * data(), which returns the "data" object on code 100 and otherwise throws, so callers only see
 * results from successful replies. Some methods also store what they parse: answering state into
 * SignInPreferences, and the review list into the application's transfer data under REVIEW_LIST.
 */
package com.cloud.specialse.severs.assist;

import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.utils.PubUtils;

import java.util.ArrayList;

import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器的回复
 */
public class AnalysisSeversMessages {
	/**
	 * 成功
	 */
	public static final String OK = "100";
	/**
	 * 账号在其他设备登录或登录失效
	 */
	public static final String LOGIN_CONFLICT = "103";

	/**
	 * Key of the review list kept for StartedReviewActivity.
	 */
	public static final String REVIEW_LIST = "REVIEW_LIST";

	private GrowApplication appContext;

	public AnalysisSeversMessages(GrowApplication appContext) {
		this.appContext = appContext;
	}

	private JSONObject data(String result) throws JSONException {
		return data(result, false);
	}

	/**
	 * The reply's data on code 100; 103 throws LoginTimeOutException, any other code
	 * NetCodeCloudException (cloud) or NetCodeGrowException with data.msg.
	 */
	private JSONObject data(String result, boolean cloud) throws JSONException {
		// A reply without "code" throws JSONException from getString before any code check.
		JSONObject jo = new JSONObject(result);
		String code = jo.getString("code");
		JSONObject data = jo.optJSONObject("data");
		// A missing data object becomes empty, so a failure message reads "" instead of throwing.
		if (data == null)
			data = new JSONObject();
		if (OK.equals(code))
			return data;
		if (LOGIN_CONFLICT.equals(code))
			throw new LoginTimeOutException();
		if (cloud)
			throw new NetCodeCloudException(data.optString("msg"));
		throw new NetCodeGrowException(data.optString("msg"));
	}

	public CloudChatMessageVO submitSendMsg(String result, CloudChatMessageVO mMsg) throws JSONException {
		data(result, true);
		// Returns the caller's message unchanged once the reply is confirmed as successful.
		return mMsg;
	}

	/**
	 * A grab lost to another expert throws NetCodeCloudException with the server's reason.
	 */
	public boolean submitGrab(String result) throws JSONException {
		data(result, true);
		return true;
	}

	/**
	 * Stores the on state and, when on, the start time and the answer window that HomeActivity's
	 * timer reads.
	 */
	public void submitAnswerState(String result, boolean isON) throws JSONException {
		// A failed reply throws here, before any preference is touched.
		JSONObject data = data(result);
		SignInPreferences s = appContext.getUserPreferencesInstance();
		// The start time and window are stored before the flag so that a later
		// setStartAnswer(false) credits time from these values; getLong throws if either field is
		// missing.
		if (isON) {
			s.setStartAnswerTime(data.getLong("startTime"));
			s.setAnswerTime(data.getLong("answerTime"));
		}
		// Turning off goes through setStartAnswer, which adds the elapsed on-time to the continue
		// total.
		s.setStartAnswer(isON);
	}

	public void signIn(String result) throws JSONException {
		data(result);
	}

	/**
	 * 聊天记录，第一条为农户的问题
	 */
	public ArrayList<CloudChatMessageVO> firstChatMessage(String result) throws JSONException {
		JSONObject data = data(result);
		ArrayList<CloudChatMessageVO> list = new ArrayList<CloudChatMessageVO>();
		JSONArray messages = data.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			CloudChatMessageVO vo = new CloudChatMessageVO();
			// Every message takes the question id from the data object, not from the message
			// itself.
			vo.setChatId(data.optString("questionUUID"));
			vo.setMsgStr(m.optString("content"));
			// A message without msgType is treated as type 1.
			vo.setMsgType(m.optInt("msgType", 1));
			list.add(vo);
		}
		return list;
	}

	public String getQuestionStep(String result) throws JSONException {
		return data(result, true).optString("step");
	}

	/**
	 * Keeps the questions to review under REVIEW_LIST; true when there is one. An empty reply
	 * (the request failed) is false.
	 */
	public boolean reviewListMessage(String result) throws JSONException {
		// A null or empty reply returns before parsing and leaves the stored REVIEW_LIST as it
		// was.
		if (!PubUtils.isNotEmptyString(result))
			return false;
		JSONArray rows = data(result).optJSONArray("pageDatas");
		ArrayList<AgreeOrQueryQuestionBean> list = new ArrayList<AgreeOrQueryQuestionBean>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			AgreeOrQueryQuestionBean b = new AgreeOrQueryQuestionBean();
			b.setQuestionUUID(o.optString("questionUUID"));
			b.setFrameTitle(o.optString("title"));
			b.setCreateTime(StringTool.convertTime(o.optString("createTime")));
			b.setNegativeNum(o.optString("negativeNum"));
			b.setAffirmativeNum(o.optString("affirmativeNum"));
			JSONArray answers = o.optJSONArray("commentExpertList");
			// Only the first expert answer is kept for display; the number of answers is stored as
			// text in secondOpinion.
			if (answers != null && answers.length() > 0) {
				b.setSecondOpinion(String.valueOf(answers.length()));
				b.setExpertUuid(answers.getJSONObject(0).optString("answerUuid"));
				b.setExpertContent(answers.getJSONObject(0).optString("content"));
			}
			list.add(b);
		}
		// Saved even when empty, so an empty reply replaces any earlier list.
		appContext.savaTransferData(REVIEW_LIST, list);
		return list.size() > 0;
	}

	/**
	 * 赞同或质疑提交成功时返回 "100"
	 */
	public String AffirmativeNegative(String result) throws JSONException {
		data(result);
		// Always returns "100"; failures arrive as exceptions from data().
		return OK;
	}

	public boolean submitCancelChat(String result) throws JSONException {
		data(result, true);
		return true;
	}
}
