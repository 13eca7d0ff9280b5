/*
 * Calls the server methods directly, without screens, and checks result codes and reply JSON
 * against the backend's state. code takes the result code from a reply, and data takes its "data"
 * object. as logs in and saves the session, so later calls carry it. In these tests "100" means
 * success, "102" a wrong login password, "103" a call made after logout, "105" a refusal and "300"
 * an account not yet approved.
 */
package com.cloud.specialse;

import static org.junit.Assert.*;

import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.HttpSend;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class ServerCallsTest extends AppCase {
	static final String P = "13900000001", O = "13900000002", FILES = "http://service.example/v1/files/";

	ServersMessage m() {
		return app.getServersMsgInstance();
	}

	static String code(String json) {
		return PubUtils.ResultJson(json);
	}

	static JSONObject data(String json) throws Exception {
		return new JSONObject(json).getJSONObject("data");
	}

	String as(String phone, String password) throws Exception {
		String json = m().sendLogin(phone, password);
		app.getUserPreferencesInstance().saveLogin(PubUtils.ResultJsonLoginInfo(json));
		return code(json);
	}

	/**
	 * Writes the file's own name as its content, so a later download can be compared with the
	 * name, as done for h.jpg.
	 */
	File file(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), name.getBytes());
		return f;
	}

	@Test
	public void registrationAndLogin() throws Exception {
		ServersMessage m = m();
		backend.addExpert(O, "secret2", "李专家");
		as(O, "secret2");
		String invite = data(m.getShardCode()).getString("code");
		// The first code request succeeds. Once P is registered, a second request gets "105", and
		// so does an unknown invite code.
		assertEquals("100", code(m.sendCode(P)));
		String reg = m.sendRegister(P, "pw1234", backend.lastSms(P), "qq1", "QQ");
		assertEquals("100", code(reg));
		app.getUserPreferencesInstance().saveLogin(PubUtils.ResultJsonRegisterInfo(reg));
		assertEquals("105", code(m.sendCode(P)));
		assertEquals("105", code(m.sendInviteCode("bad")));
		assertEquals("100", code(m.sendInviteCode(invite)));
		// Until approve, both the phone login and the bound QQ id answer "300". An unbound WX id
		// answers "105" until it is bound with the phone and password.
		assertEquals("300", code(m.sendLogin(P, "pw1234")));
		assertEquals("300", code(m.sendThridLogin("qq1", "QQ", "n", "1")));
		assertEquals("105", code(m.sendThridLogin("wx1", "WX", "n", "1")));
		backend.approve(P);
		assertEquals("100", code(m.sendBindLogin("wx1", "WX", P, "pw1234")));
		assertEquals("100", code(m.sendThridLogin("wx1", "WX", "n", "1")));
		assertEquals("102", code(m.sendLogin(P, "wrong1")));
		// Find-password sends an SMS that then works as the login password. Changing the password
		// needs the current one ("101" otherwise) and a live session ("103" after logout).
		assertEquals("100", code(m.sendFindPwd(P)));
		String sms = backend.lastSms(P);
		assertEquals("100", as(P, sms));
		assertEquals("101", code(m.sendChangePwd("wrong1", "newpw1")));
		assertEquals("100", code(m.sendChangePwd(sms, "newpw1")));
		m.submitLoginout();
		assertEquals("103", code(m.sendChangePwd("newpw1", "newpw2")));
		assertEquals("100", code(m.sendLogin(P, "newpw1")));
	}

	@Test
	public void certification() throws Exception {
		loggedIn(P, "secret1", "王专家");
		ServersMessage m = m();
		// The uploaded head's address lies under FILES, and fetching it returns the file's
		// content.
		String head = data(m.sendHead(file("h.jpg").getPath())).getString("headImg");
		assertTrue(head.startsWith(FILES));
		assertEquals("h.jpg", new HttpSend(app).sendGETRequest(head));
		assertTrue(data(m.sendHeadCard(file("c.jpg").getPath())).getString("identityCardImg").startsWith(FILES));
		// The step reaches "1" after the first info call and "11" after the second.
		assertEquals("1", data(m.sendInfo("王", "单位", "部门", "010", "110", "简介", "成果")).getString("step"));
		assertEquals("11", data(m.sendInfo2("研究员", "D1")).getString("step"));
		assertEquals("100", code(m.sendSpecial("1,2")));
		assertEquals("100", code(m.sendQuestion("3")));
	}

	@Test
	public void answering() throws Exception {
		SignInPreferences s = loggedIn(P, "secret1", "王专家");
		ServersMessage m = m();
		String q = backend.addQuestion("农户", "稻瘟病怎么治");
		// Turning answering on stores the start flag, a start time and an answer time of 3600000
		// ms, one hour. Turning it off clears the flag.
		m.submitAnswerState(true);
		assertTrue(s.getStartAnswer() && s.getStartAnswerTime() > 0);
		assertEquals(3600000, s.getAnswerTime());
		m.submitAnswerState(false);
		assertFalse(s.getStartAnswer());
		m.submitAnswerContinueTime(60);
		m.sendSignIn();
		// A won grab moves the question to step "2".
		assertTrue(m.submitGrab(q));
		assertEquals("2", m.getQuestionStep(q));
		// Sends one message of each type from 1 to 3, each with a file path. submitSendMsg returns
		// the same object it was given.
		for (int type = 1; type <= 3; type++) {
			CloudChatMessageVO v = new CloudChatMessageVO();
			v.setChatId(q);
			v.setMsgType(type);
			v.setMsgStr("喷药");
			v.setMsgPath(file("m" + type).getPath());
			assertSame(v, m.submitSendMsg(v));
		}
		// The first chat entry is the question itself, followed by the three sent messages in
		// order.
		ArrayList<CloudChatMessageVO> chat = m.getFirstChatMessge(q);
		assertEquals("稻瘟病怎么治", chat.get(0).getMsgStr());
		assertEquals("喷药", chat.get(1).getMsgStr());
		assertEquals(q, chat.get(1).getChatId());
		assertEquals(2, chat.get(2).getMsgType());
		assertEquals(3, chat.get(3).getMsgType());
		// The fourth message's server id is read from the raw question reply. Cancelling it leaves
		// three entries, and cancelling it again raises NetCodeCloudException.
		int id = data(new HttpSend(app).sendPOSTRequest("http://service.example/v1/question/" + q, m.getCommonParams(),
				"UTF-8")).getJSONArray("messages").getJSONObject(3).getInt("id");
		assertTrue(m.submitCancelChat(id, q));
		assertEquals(3, m.getFirstChatMessge(q).size());
		try {
			m.submitCancelChat(id, q);
			fail();
		} catch (NetCodeCloudException e) {
			assertEquals("消息不存在", e.strErr);
		}
		// After logout a call that needs the session raises LoginTimeOutException.
		m.submitLoginout();
		try {
			m.sendSignIn();
			fail();
		} catch (LoginTimeOutException e) {
		}
	}

	@Test
	public void reviews() throws Exception {
		ServersMessage m = m();
		backend.addExpert(P, "secret1", "王专家");
		backend.addExpert(O, "secret2", "李专家");
		String q1 = backend.addQuestion("农户", "问一"), q2 = backend.addQuestion("农户", "问二");
		backend.addAnswer(O, q1, "答一");
		backend.addAnswer(P, q2, "答二");
		as(P, "secret1");
		// The review list holds only the other expert's answer q1 and is stored under REVIEW_LIST.
		// Once P has voted on q1, the call returns false.
		assertTrue(m.getReviewList());
		@SuppressWarnings("unchecked")
		ArrayList<AgreeOrQueryQuestionBean> list = (ArrayList<AgreeOrQueryQuestionBean>) app
				.getTransferData(AnalysisSeversMessages.REVIEW_LIST);
		assertEquals(1, list.size());
		assertEquals(q1, list.get(0).getQuestionUUID());
		assertEquals("答一", list.get(0).getExpertContent());
		assertEquals("100", m.getAffirmativeNegative(q1, "赞", "0"));
		assertFalse(m.getReviewList());
		assertEquals(q1, data(m.sendAgreeOrQuery("0", "1")).getJSONArray("pageDatas").getJSONObject(0)
				.getString("questionUUID"));
		// O questions P's answer q2. P's own review list then shows one negative, and the negative
		// comments give O's name and text.
		as(O, "secret2");
		m.getAffirmativeNegative(q2, "疑", "1");
		as(P, "secret1");
		JSONObject row = data(m.sendReview("1")).getJSONArray("pageDatas").getJSONObject(0);
		assertEquals(q2, row.getString("questionUUID"));
		assertEquals("1", row.getString("negativeNum"));
		JSONObject c = data(m.sendNegative(q2, "1")).getJSONArray("pageDatas").getJSONObject(0);
		assertEquals("李专家疑", c.getString("name") + c.getString("content"));
	}

	@Test
	public void profileAndMore() throws Exception {
		loggedIn(P, "secret1", "王专家");
		ServersMessage m = m();
		backend.addAnswer(P, backend.addQuestion("农户", "问"), "答");
		// updateExpert returns the new name. The share content starts with that name and ends with
		// the share code.
		assertEquals("李专家", data(m.updateExpert("李专家", "研究员", "单位", "部门", "010", "简介", "成果")).getString("name"));
		JSONObject share = data(m.getShardCode());
		assertTrue(share.getString("content").startsWith("李专家"));
		assertTrue(share.getString("content").endsWith(share.getString("code")));
		// The one answer gives 10 earned points and a detail row whose desc is checked.
		JSONObject points = data(m.sendPointDetail());
		assertEquals("10", points.getString("earnPoint"));
		assertEquals("回答问题", points.getJSONArray("pageDatas").getJSONObject(0).getString("desc"));
		ChatMessageVO fb = new ChatMessageVO();
		fb.setMsgType(1);
		fb.setMsgStr("建议");
		m.submitSendMsg2(fb);
		// The backend's latest version comes back through sendGetVersion with its force flag, and
		// its download address lies under FILES.
		backend.setLatestVersion(99, "新版", true);
		JSONObject v = data(m.sendGetVersion());
		assertEquals("99true", v.getString("currentVersionInside") + v.getString("forceUpdate"));
		assertEquals(FILES + "app.apk", v.getString("downloadURL"));
	}
}
