/*
 * Stores the signed-in expert's state in the preferences store `sp` inherited from
 * UserPreferences: login fields, the answering on/off state and its timing, reminder switches,
 * cached profile counts and a once-per-day marker. Each write commits at once. setStartAnswer ties
 * the timing keys together: turning answering off credits the time spent on to a running total in
 * seconds.
 */
package com.cloud.specialse.control.assist;

import android.content.Context;

import com.cloud.app.servers.UserPreferences;
import com.cloud.specialse.vo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 专家的登录信息、接单状态、提醒设置和个人数据
 */
public class SignInPreferences extends UserPreferences {

	public SignInPreferences(Context context) {
		super(context);
	}

	/**
	 * Missing long keys read as 0, so an unset start time or answer window counts as zero.
	 */
	private long getLong(String key) {
		return sp.getLong(key, 0);
	}

	private void putLong(String key, long value) {
		// commit writes synchronously, so a read right after this call sees the new value.
		sp.edit().putLong(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	private String getString(String key) {
		return sp.getString(key, "");
	}

	private void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Copies the login reply into the inherited user fields; it changes none of the answering
	 * keys.
	 */
	public void saveLogin(UserInfo info) {
		setUserUuid(info.getUuid());
		setToken(info.getToken());
		setUserName(info.getName());
		setHeadImg(info.getHeadImg());
		setPhoneNo(info.getPhoneNo());
	}

	/**
	 * 累计在线时长(秒)，每天第一次接单时上报
	 */
	public long getAnswerContinueTime() {
		return getLong("answerContinueTime");
	}

	public void setAnswerContinueTime(long seconds) {
		putLong("answerContinueTime", seconds);
	}

	/**
	 * 接单时长(毫秒)
	 */
	public long getAnswerTime() {
		return getLong("answerTime");
	}

	public void setAnswerTime(long millis) {
		putLong("answerTime", millis);
	}

	public long getStartAnswerTime() {
		return getLong("startAnswerTime");
	}

	public void setStartAnswerTime(long millis) {
		putLong("startAnswerTime", millis);
	}

	public boolean getStartAnswer() {
		return sp.getBoolean("startAnswer", false);
	}

	/**
	 * Ending the on state, however it ends, adds the seconds spent on, within the answer window, to
	 * the continue time.
	 */
	public void setStartAnswer(boolean on) {
		// This must run before the flag is written, because getStartAnswer has to still read true.
		// The credit is the elapsed time capped by the window. Example: start at T, now T+90000
		// ms, window 3600000 ms gives min(90000, 3600000)/1000 = 90 seconds. If the window was
		// never set, it reads 0 and nothing is added.
		if (!on && getStartAnswer())
			setAnswerContinueTime(getAnswerContinueTime()
					+ Math.min(Math.abs(System.currentTimeMillis() - getStartAnswerTime()), getAnswerTime()) / 1000);
		putBoolean("startAnswer", on);
	}

	public boolean getNewMessage() {
		return sp.getBoolean("newMessage", false);
	}

	public void setNewMessage(boolean news) {
		putBoolean("newMessage", news);
	}

	/**
	 * 新问题提醒
	 */
	public boolean getExpertsRespond() {
		// Defaults to true, so new-question reminders are on until the expert turns them off.
		return sp.getBoolean("expertsRespond", true);
	}

	public void setExpertsRespond(boolean on) {
		putBoolean("expertsRespond", on);
	}

	/**
	 * 系统消息提醒
	 */
	public boolean getSystemRespond() {
		return sp.getBoolean("systemRespond", true);
	}

	public void setSystemRespond(boolean on) {
		putBoolean("systemRespond", on);
	}

	public String getResloveNum() {
		return getString("resloveNum");
	}

	public void setResloveNum(String num) {
		putString("resloveNum", num);
	}

	public String getFansNum() {
		return getString("fansNum");
	}

	public void setFansNum(String num) {
		putString("fansNum", num);
	}

	public String getEarnPoint() {
		return getString("earnPoint");
	}

	public void setEarnPoint(String point) {
		putString("earnPoint", point);
	}

	public String getProfession() {
		return getString("profession");
	}

	public void setProfession(String profession) {
		putString("profession", profession);
	}

	/**
	 * The map SDK is not rebuilt, so no position is known.
	 */
	public String getLatitudeLongitude() {
		return "";
	}

	public String getBaiDuLocation() {
		return "";
	}

	/**
	 * Formats the day in the device's default time zone as yyyyMMdd. For example, a time on 5
	 * March 2020 gives "20200305".
	 */
	private static String day(long millis) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
	}

	/**
	 * True until setDayFirstAnswerOn has stamped today.
	 */
	public boolean isDayFirstAnswerOn() {
		// Compares only the day string, so a stamp from any earlier day makes this true again.
		return !day(System.currentTimeMillis()).equals(getString("dayFirstAnswerOn"));
	}

	public void setDayFirstAnswerOn(long millis) {
		putString("dayFirstAnswerOn", day(millis));
	}
}
