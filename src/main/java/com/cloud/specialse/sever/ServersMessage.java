/*
 * Wraps the expert-side HTTP API of the app: most public methods start from the parent's common
 * parameter map, add request-specific fields, send them through the inherited sender as a form
 * POST or a file upload, and then either return the raw response text or hand it to the
 * AnalysisSeversMessages instance for parsing and state updates. That parser and the application
 * context are the only state held here; the constructor creates the parser, so it exists before
 * any parsing method runs. Chat and feedback sends branch on message type 1 (text), 2 (image) and
 * 3 (voice), each with its own upload shape. Passwords are MD5-hashed before they go into any
 * request, and the review list alone is fetched with its own HttpClient GET instead of the
 * inherited sender.
 */
package com.cloud.specialse.sever;

import android.util.Log;

import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;
import com.grow.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.LL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ServersMessage extends CloudServersMessage {
	/**
	 * Parser for server responses; the methods that return parsed objects or booleans get them
	 * from here rather than reading the JSON themselves.
	 */
	AnalysisSeversMessages aSM;
	/**
	 * Kept alongside the parent's copy so device info and user preferences (uuid, token, location)
	 * can be read when building requests.
	 */
	GrowApplication appContext;

	/**
	 * The parent constructor runs first, then the context is stored before init(), because init()
	 * passes this field to the parser.
	 */
	public ServersMessage(GrowApplication appContext) {
		super(appContext);
		this.appContext = appContext;
		init();
	}

	/**
	 * Reports user type 2 to the parent; sendSignIn writes the same "2" by hand because it does
	 * not start from the common parameters.
	 */
	@Override
	protected int setUserType() {
		return 2;
	}

	private void init() {
		aSM = new AnalysisSeversMessages(appContext);
	}

	/**
	 * Sends one chat message to the question named by its chat id and returns the parser's result
	 * for it, or null when the message type is not 1, 2 or 3, in which case nothing is sent.
	 */
	public CloudChatMessageVO submitSendMsg(CloudChatMessageVO mMsg) throws NetCodeCloudException,
			LoginTimeOutException, JSONException, IOException {
		int msgType = mMsg.getMsgType();
		String result = null;
		CloudChatMessageVO v;

		String path = "http://service.example/v1/question/PLACEHOLDER/speak";
		// Replaces every occurrence of the marker in the URL with the chat id, so each question
		// posts to its own speak path.
		path = path.replaceAll("PLACEHOLDER", mMsg.getChatId());
		HashMap<String, String> params = getCommonParams();// 公共参数
		switch (msgType) {
		// Text messages go as a plain form field with no file part.
		case 1:
			params.put("content", mMsg.getMsgStr());

			result = mSend.sendPOSTRequest(path, params, "UTF-8");
			LL.i("文字聊天-->result:" + result);
			v = aSM.submitSendMsg(result, mMsg);
			break;

		// Images are uploaded as a file part keyed by the file's own name, with the upload flag
		// set to true.
		case 2:
			HashMap<String, File> filesP = new HashMap<String, File>();
			File fileP = new File(mMsg.getMsgPath());

			filesP.put(fileP.getName(), fileP);
			result = mSend.sendPOSTFileRequest(path, params, filesP, true);
			LL.i("图片聊天-->result:" + result);
			v = aSM.submitSendMsg(result, mMsg);
			break;

		case 3:
			HashMap<String, File> files = new HashMap<String, File>();
			File file = new File(mMsg.getMsgPath());
			// Voice files get ".aac" appended to their part name; a file named rec1 is sent as
			// part rec1.aac.
			files.put(file.getName() + ".aac", file);
			// The duration travels as a form field whose key is derived from the part name, so for
			// rec1 lasting 5 the field is rec1.aac_duration=5; the two keys must stay in step.
			params.put(file.getName() + ".aac" + "_duration", mMsg.getVoiceLength() + "");

			result = mSend.sendPOSTFileRequest(path, params, files, false);
			LL.i("语音聊天-->result:" + result);
			v = aSM.submitSendMsg(result, mMsg);
			break;

		default:
			v = null;
			break;
		}

		return v;
	}

	/**
	 * Claims the question with the given UUID for this expert; the boolean comes from the parser's
	 * reading of the response.
	 */
	public boolean submitGrab(String questionUUID) throws NetCodeCloudException, LoginTimeOutException,
			JSONException, IOException {
		HashMap<String, String> params = getCommonParams();
		String request = mSend.sendPOSTRequest("http://service.example/v1/question/" + questionUUID
				+ "/seize", params, "UTF-8");
		LL.i("sendPOSTRequest:" + request);
		return aSM.submitGrab(request);
	}

	/**
	 * Tells the server whether this expert is accepting questions, then lets the parser record the
	 * outcome along with the requested state.
	 */
	public void submitAnswerState(boolean isON) throws NetCodeGrowException, JSONException, IOException {
		HashMap<String, String> params = getCommonParams();
		// The server takes the switch as 1 for on and 0 for off.
		params.put("status", (isON ? 1 : 0) + "");
		LL.i("提交解答问题状态-->params:" + params.toString());
		String request = mSend.sendPOSTRequest("http://service.example/v1/expert/openOrClose", params,
				"UTF-8");

		LL.i("提交解答问题状态-->sendPOSTRequest:" + request);
		// Re-encodes the text as ISO-8859-1 bytes and decodes them as UTF-8, which recovers
		// multi-byte characters if the response was read as Latin-1; if it was already decoded
		// correctly, non-Latin-1 characters become '?' here.
		request = new String(request.getBytes("ISO-8859-1"), "UTF-8");
		aSM.submitAnswerState(request, isON);
	}

	/**
	 * Daily sign-in: builds its parameter map from scratch, filling uuid and token from the stored
	 * user preferences plus device, OS, network and location details, and passes the response to
	 * the parser.
	 */
	public void sendSignIn() throws JSONException {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		// Reads the telephony device id, which also serves as deviceNo in register, login and bind
		// requests.
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		params.put("version", AppTool.getPackageInfo(appContext).versionName);
		params.put("deviceType", AppTool.getDeviceType());
		params.put("osName", "Android " + AppTool.getOS_RELEASE());
		params.put("networkType", AppTool.getNetworkType(appContext));
		params.put("latlng", appContext.getUserPreferencesInstance().getLatitudeLongitude());
		params.put("location", appContext.getUserPreferencesInstance().getBaiDuLocation());
		params.put("channel", "");
		params.put("userType", "2");
		params.put("token", appContext.getUserPreferencesInstance().getToken());

		LL.i("sendQuestionChat-签到");
		LL.i("params:" + params.toString());
		LL.i("path:http://service.example/v1/sign/expert");

		String request = mSend.sendPOSTRequest("http://service.example/v1/sign/expert", params, "UTF-8");
		LL.i("sendPOSTRequest:" + request);
		aSM.signIn(request);

	}

	/**
	 * 发送验证码
	 */
	public String sendCode(String phone) {
		// Asks the server to send a verification code to the phone number and returns the raw
		// response.
		HashMap<String, String> params = getCommonParams();
		params.put("phoneNo", phone);
		String request = mSend.sendPOSTRequest("http://service.example/v1/farmer/sendCode", params, "UTF-8");
		Log.i("Code", request);
		return request;
	}

	/**
	 * 注册
	 */
	public String sendRegister(String phone, String password, String code, String userId, String account_type) {
		// The password is hashed before sending, so callers pass the plain text.
		String mdTranfor = PubUtils.transformMD5(password);
		HashMap<String, String> params = getCommonParams();
		params.put("phoneNo", phone);
		params.put("password", mdTranfor);
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		// Location is sent empty at registration.
		params.put("location", "");
		params.put("code", code);
		params.put("userId", userId);
		params.put("account_type", account_type);
		String requestRegister = mSend.sendPOSTRequest("https://service.example/v1/expert/register", params,
				"UTF-8");
		LL.i("注册————————" + requestRegister);
		return requestRegister;

	}

	/**
	 * 头像
	 */
	public String sendHead(String localPath) {
		// Uploads the profile picture at the given local path as a single file part keyed by its
		// name and returns the raw response.
		HashMap<String, File> files = new HashMap<String, File>();
		HashMap<String, String> params = getCommonParams();
		File file = new File(localPath);
		files.put(file.getName(), file);
		String requestHead = mSend.sendPOSTFileRequest("http://service.example/v1/expert/headImgUpload", params,
				files, true);
		LL.i("认证头像————————" + requestHead);
		return requestHead;
	}

	/**
	 * 证件头像
	 */
	public String sendHeadCard(String localPath) {
		// Same upload shape as sendHead, aimed at the identity-card image endpoint.
		HashMap<String, File> files = new HashMap<String, File>();
		HashMap<String, String> params = getCommonParams();
		File file = new File(localPath);
		files.put(file.getName(), file);
		String requestHeadCard = mSend.sendPOSTFileRequest(
				"http://service.example/v1/expert/identityCardImgUpload", params, files, true);
		LL.i("认证头像————————" + requestHeadCard);
		return requestHeadCard;
	}

	/**
	 * 认证信息
	 */
	public String sendInfo(String name, String company, String department, String companyPhone, String idcard,
			String self, String achievements) {
		// First certification step; step "1" marks which stage of the shared certificate endpoint
		// this post fills in.
		HashMap<String, String> params = getCommonParams();
		params.put("identityCard", idcard);
		params.put("name", name);
		params.put("company", company);
		params.put("department", department);
		params.put("departmentTel", companyPhone);
		params.put("detailInfo", self);
		params.put("step", "1");
		params.put("achievements", achievements);
		String requestInfo = mSend.sendPOSTRequest("http://service.example/v1/expert/certificate", params, "UTF-8");
		LL.i("认证信息1————————" + requestInfo);
		return requestInfo;
	}

	/**
	 * 第二步信息
	 */
	public String sendInfo2(String doctor, String zsNum) {
		// Second certification step on the same endpoint, told apart from the first only by step
		// "11".
		HashMap<String, String> params = getCommonParams();
		params.put("professional", doctor);
		params.put("diplomaNo", zsNum);
		params.put("step", "11");
		LL.i("认证信息2————————" + params.toString());
		String requestInfo2 = mSend.sendPOSTRequest("http://service.example/v1/expert/certificate", params,
				"UTF-8");
		LL.i("认证信息2————————" + requestInfo2);
		return requestInfo2;
	}

	/**
	 * 专业领域
	 */
	public String sendSpecial(String specialId) {
		HashMap<String, String> params = getCommonParams();
		// The id string is passed through unchanged, so any joining of several ids is the caller's
		// job.
		params.put("specieIds", specialId);
		LL.i("专业领域————————" + params.toString());
		String requestSpecial = mSend.sendPOSTRequest("http://service.example/v1/expert/updateExpertSpecie",
				params, "UTF-8");
		LL.i("专业领域————————" + requestSpecial);
		return requestSpecial;
	}

	/**
	 * 擅长问题
	 */
	public String sendQuestion(String questionId) {
		// Sets the question types the expert is good at, again as one caller-built id string.
		HashMap<String, String> params = getCommonParams();
		params.put("qtIds", questionId);
		LL.i("擅长问题————————" + params.toString());
		String requestQuestion = mSend.sendPOSTRequest("http://service.example/v1/expert/updateQuestionType",
				params, "UTF-8");
		LL.i("擅长问题————————" + requestQuestion);
		return requestQuestion;
	}

	/**
	 * 登录
	 */
	public String sendLogin(String phone, String password) throws NetCodeGrowException, JSONException, IOException {
		// Hashes the password, attaches the device id and posts over HTTPS; the caller parses the
		// raw response.
		String mdTranfor = PubUtils.transformMD5(password);
		HashMap<String, String> params = getCommonParams();
		params.put("phoneNo", phone);
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		params.put("password", mdTranfor);
		LL.i("登录————————" + "phoneNo:" + phone);

		String requestLogin = mSend.sendPOSTRequest("https://service.example/v1/expert/login", params, "UTF-8");
		LL.i("登录————————" + requestLogin);
		return requestLogin;
	}

	/**
	 * 找回密码
	 */
	public String sendFindPwd(String phone) {
		// Starts password recovery for the phone number and returns the raw response.
		HashMap<String, String> params = getCommonParams();
		params.put("phoneNo", phone);
		String requestFindPwd = mSend.sendPOSTRequest("http://service.example/v1/expert/forgetPassword", params,
				"UTF-8");
		LL.i("findPwd", requestFindPwd);
		return requestFindPwd;
	}

	/**
	 * 修改密码
	 */
	public String sendChangePwd(String oldPwd, String newPwd) {
		// Both the old and new passwords are hashed the same way as at login, so the server can
		// compare them with stored hashes.
		HashMap<String, String> params = getCommonParams();
		params.put("oldPassWord", PubUtils.transformMD5(oldPwd));
		params.put("passWord", PubUtils.transformMD5(newPwd));
		String requestChangePwd = mSend.sendPOSTRequest("https://service.example/v1/expert/changePassWord", params,
				"UTF-8");
		LL.i("findPwd", requestChangePwd);
		return requestChangePwd;
	}

	/**
	 * 意见反馈问题
	 */
	public void submitSendMsg2(ChatMessageVO mMsg) {
		// Posts feedback with the same three-way branching as chat messages but to the feedback
		// endpoint; the response is only logged, and any other type sends nothing.
		int msgType = mMsg.getMsgType();
		String result;

		String path = "http://service.example/v1/expert/feedback";
		HashMap<String, String> params = getCommonParams();// 公共参数
		switch (msgType) {
		case 1:
			params.put("content", mMsg.getMsgStr());
			result = mSend.sendPOSTRequest(path, params, "UTF-8");
			LL.i("文字聊天-->result:" + result);
			break;

		case 2:
			HashMap<String, File> filesP = new HashMap<String, File>();
			File fileP = new File(mMsg.getMsgPath());

			filesP.put(fileP.getName(), fileP);
			result = mSend.sendPOSTFileRequest(path, params, filesP, true);
			LL.i("图片聊天-->result:" + result);
			break;

		case 3:
			HashMap<String, File> files = new HashMap<String, File>();
			File file = new File(mMsg.getMsgPath());
			// Same voice naming rule as in chat: part name plus ".aac", and the duration key built
			// from it.
			files.put(file.getName() + ".aac", file);
			params.put(file.getName() + ".aac" + "_duration", mMsg.getVoiceLength() + "");
			result = mSend.sendPOSTFileRequest(path, params, files, false);
			LL.i("语音聊天-->result:" + result);
			break;

		default:
			break;
		}
	}

	/**
	 * 问题赞同或质疑的问题列表
	 */
	public String sendAgreeOrQuery(String suggest, String pageNum) {
		// Pages through the questions this expert agreed with or queried; suggest selects the list
		// and pageNum the page, both passed as given.
		HashMap<String, String> params = getCommonParams();
		params.put("suggest", suggest);
		params.put("pageNum", pageNum);
		String requestAgreeOrQuery = mSend.sendPOSTRequest("http://service.example/v1/expert/expertAssess", params,
				"UTF-8");
		LL.i("我赞同的/质疑的问题列表--------", requestAgreeOrQuery);
		return requestAgreeOrQuery;
	}

	/**
	 * 我被赞同/质疑问题列表
	 */
	public String sendReview(String pageNum) {
		// Pages through the assessments others made of this expert.
		HashMap<String, String> params = getCommonParams();
		params.put("pageNum", pageNum);
		String requestReview = mSend.sendPOSTRequest("http://service.example/v1/expert/assessExpert", params,
				"UTF-8");
		LL.i("我被质疑的问题列表--------", requestReview);
		return requestReview;
	}

	/**
	 * 获取聊天记录
	 */
	public ArrayList<CloudChatMessageVO> getFirstChatMessge(String questionUUID) throws JSONException, IOException {
		// Posts to the bare question path and has the parser turn the response into the list of
		// chat messages.
		LL.i("sendQuestionChat-获取聊天记录:questionUUID" + questionUUID);
		String request = mSend.sendPOSTRequest("http://service.example/v1/question/" + questionUUID,
				getCommonParams(), "UTF-8");
		LL.i("sendPOSTRequest:获取聊天记录" + request);
		return aSM.firstChatMessage(request);
	}

	/**
	 * 获取聊天状态
	 */
	public String getQuestionStep(String questionUUID) throws NetCodeCloudException, JSONException, IOException {

		// Builds the step URL by substituting the question UUID and returns the step value the
		// parser extracts.
		String s = "http://service.example/v1/question/PLACEHOLDER/step".replaceAll("PLACEHOLDER", questionUUID);

		String request = mSend.sendPOSTRequest(s, getCommonParams(), "UTF-8");
		LL.i("sendQuestionChat-获取聊天状态");
		LL.i("sendPOSTRequest:" + request);

		return aSM.getQuestionStep(request);
	}

	/**
	 * 问题质疑
	 */
	public String sendNegative(String questionuuid, String pageNum) {
		// suggest is fixed at "1", so this pages only through the query-type comments on the
		// question.
		HashMap<String, String> params = getCommonParams();
		params.put("uuid", questionuuid);
		params.put("suggest", "1");
		params.put("pageNum", pageNum);
		String requestNegative = mSend.sendPOSTRequest("http://service.example/v1/question/getQuestionComment",
				params, "UTF-8");
		LL.i("查看质疑的问题列表--------", requestNegative);
		return requestNegative;
	}

	/**
	 * 获取点评列表
	 */
	public boolean getReviewList() throws JSONException, IOException {

		// Uses its own HttpClient and a GET with the common parameters already rendered as a query
		// string, instead of the inherited sender.
		String URL = "http://service.example/v1/expert/comment/chose?" + getStrCommonParams();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(URL);
			HttpResponse httpResponse = client.execute(httpGet);
			// Only a 200 reply is read; any other status falls through to the fallback below.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String request = EntityUtils.toString(httpResponse.getEntity());
				LL.i("获取点评列表--------", request);
				// The parser runs before the finally block shuts the client down, which is fine
				// because the body is fully read into a string first.
				return aSM.reviewListMessage(request);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection, whether or not the body was read.
			client.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or a caught network error; the parser is still called, but
		// with an empty body.
		return aSM.reviewListMessage("");
	}

	/**
	 * 点赞或质疑
	 */
	public String getAffirmativeNegative(String questionUUID, String content, String suggest) throws JSONException,
			IOException {
		LL.i("questionUUID_________" + questionUUID);
		// Submits an agreement or query comment on a question and returns what the parser extracts
		// from the reply.
		HashMap<String, String> params = getCommonParams();
		params.put("questionUUID", questionUUID);
		params.put("content", content);
		params.put("suggest", suggest);
		String requestService = mSend.sendPOSTRequest("http://service.example/v1/expert/comment/do", params,
				"UTF-8");
		LL.i("点赞或质疑——————" + requestService);
		return aSM.AffirmativeNegative(requestService);
	}

	/**
	 * 第三方登陆
	 */
	public String sendThridLogin(String userId, String account_type, String nickname, String gender) {
		// Logs in with a third-party account id and profile fields; returns the raw response.
		HashMap<String, String> params = getCommonParams();
		params.put("userId", userId);
		params.put("account_type", account_type);
		params.put("nickname", nickname);
		params.put("gender", gender);
		String requestThird = mSend.sendPOSTRequest("http://service.example/v1/expert/tp_login", params, "UTF-8");
		LL.i("第三方----" + requestThird);
		return requestThird;

	}

	/**
	 * Sends a GET with uuid, userType and token copied from the common parameters into the query
	 * string, unescaped, and returns the raw response.
	 */
	public String getShardCode() {
		HashMap<String, String> params = getCommonParams();
		String request = mSend.sendGETRequest("http://service.example/v1/share/code?uuid="
				+ params.get("uuid") + "&userType=" + params.get("userType") + "&token=" + params.get("token"));
		LL.i("分享码-->result:" + request);
		return request;
	}

	/**
	 * 获取版本信息
	 */
	public String sendGetVersion() {
		HashMap<String, String> params = getCommonParams();
		// Sends the installed version name and OS release so the server can decide whether an
		// update exists.
		params.put("version", String.valueOf(Update.getVersionName(appContext)));
		params.put("osName", "Android " + AppTool.getOS_RELEASE());
		String request = mSend.sendPOSTRequest("http://service.example/v1/update", params, "UTF-8");
		LL.i("获取版本信息--url--http://service.example/v1/update" + params);
		LL.i("获取版本信息----" + request);
		return request;
	}

	/**
	 * 绑定登录
	 */
	public String sendBindLogin(String userId, String account_type, String phoneNo, String password)
			throws NetCodeCloudException, Exception {

		// Links a third-party account to a phone login; hashes the password with Md5Util rather
		// than PubUtils and posts over HTTPS.
		HashMap<String, String> params = getCommonParams();
		params.put("userId", userId);
		params.put("account_type", account_type);
		params.put("phoneNo", phoneNo);
		params.put("password", Md5Util.encode(password));
		params.put("deviceNo", AppTool.getTelephonyManager(appContext).getDeviceId());
		LL.i("立即关联————————" + "phoneNo:" + phoneNo);

		String requestBind = mSend.sendPOSTRequest("https://service.example/v1/expert/tp_bind", params, "UTF-8");
		LL.i("立即关联————————" + requestBind);
		return requestBind;
	}

	/**
	 * 在线时间
	 */
	public void submitAnswerContinueTime(long time) {
		// Reports online time in whatever unit the caller uses; the response is ignored.
		HashMap<String, String> params = getCommonParams();
		params.put("duration", time + "");
		LL.d("submitAnswerContinueTime----" + "params:" + params.toString());
		mSend.sendPOSTRequest("http://service.example/v1/expert/onlineTime", params, "UTF-8");
	}

	/**
	 * 登出
	 */
	public void submitLoginout() {
		// Tells the server the expert is logging out; the response is ignored and nothing local is
		// cleared here.
		HashMap<String, String> params = getCommonParams();
		LL.d("submitLoginout----" + "params:" + params.toString());
		mSend.sendPOSTRequest("http://service.example/v1/expert/loginout", params, "UTF-8");
	}

	/**
	 * 更改专家信息
	 */
	public String updateExpert(String name, String professional, String company, String department,
			String departmentTel, String detailInfo, String achievements) {
		// Posts every profile field as given, so a null argument is passed straight to the sender.
		HashMap<String, String> params = getCommonParams();
		params.put("name", name);
		params.put("professional", professional);
		params.put("company", company);
		params.put("department", department);
		params.put("departmentTel", departmentTel);
		params.put("detailInfo", detailInfo);
		params.put("achievements", achievements);
		LL.i("修改个人信息————————" + params.toString());
		String request = mSend.sendPOSTRequest("http://service.example/v1/expert/update", params, "UTF-8");
		LL.i("修改个人信息————————" + request);
		return request;
	}

	/**
	 * 积分明细
	 */
	public String sendPointDetail() {

		// Requests the points history with only the common parameters.
		HashMap<String, String> params = getCommonParams();

		String request = mSend.sendPOSTRequest("http://service.example/v1/expert/pointDetail", params, "UTF-8");
		LL.i("积分明细——————" + request);
		return request;

	}

	/**
	 * 撤销消息
	 */
	public boolean submitCancelChat(Integer msgID, String questionID) throws NetCodeCloudException,
			LoginTimeOutException, JSONException, IOException {
		// Withdraws one chat message; the message id goes into the path and the question id into
		// the form.
		HashMap<String, String> params = getCommonParams();
		params.put("questionId", questionID);
		String path = "http://service.example/v1/talk/PLACEHOLDER/cancel";
		// Uses literal replace, and a null msgID would make the path segment "null".
		path = path.replace("PLACEHOLDER", msgID + "");
		LL.i("撤销消息————————" + "params:" + params.toString());
		LL.i("撤销消息————————" + "path:" + path);

		String request = mSend.sendPOSTRequest(path, params, "UTF-8");
		LL.i("撤销消息————————" + request);
		return aSM.submitCancelChat(request);
	}

	/**
	 * 注册时填写邀请码
	 */
	public String sendInviteCode(String code) {
		// Submits an invitation code at registration and returns the raw response.
		HashMap<String, String> params = getCommonParams();
		params.put("inviteCode", code);
		String request = mSend.sendPOSTRequest("http://service.example/v1/expert/codeRegister", params, "UTF-8");
		LL.i("注册时填写邀请码—————" + request);
		return request;
	}
}
