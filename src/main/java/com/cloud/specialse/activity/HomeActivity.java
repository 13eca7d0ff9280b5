/*
 * Runs the home screen of the expert app. It shows a greeting and avatar, lets the user switch an
 * on-duty answering state on the server, and offers each still-valid new question in a dialog
 * where the user can grab it. Background work runs in startThread runnables that post Message
 * codes to uIHandler, and receptionMessage applies each result on the UI thread. onResume
 * registers a new-question receiver, restores the on-duty countdown from SignInPreferences and
 * checks for pending questions. initialized may also open an update dialog, which leads to an
 * installed market app or DownloadService.
 */
package com.cloud.specialse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.servers.UserPreferences;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.service.DownloadService;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;
import com.cloud.specialse.view.HomeAnswerBtnView;
import com.grow.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

/**
 * @ClassName: HomeActivity
 * @Description: 首页
 */

public class HomeActivity extends BaseHandlerActivity {

	/**
	 * Handler codes: HEAD_WIN marks a finished avatar download and its negation a failed one,
	 * which receptionMessage does not handle. SUBMIT_WIN and SUBMIT_ERR report the result of the
	 * on-duty switch.
	 */
	private static final int HEAD_WIN = 84;
	private static final int SUBMIT_WIN = 2321;
	private static final int SUBMIT_ERR = -2321;

	@ViewInject(click = "click", id = R.id.bottomHome)
	private RadioButton btnHome;
	@ViewInject(click = "click", id = R.id.bottomAnswer)
	private RadioButton btnAnswer;
	@ViewInject(click = "click", id = R.id.bottomComment)
	private RadioButton btnComment;
	@ViewInject(click = "click", id = R.id.bottomMe)
	private RadioButton btnMe;

	@ViewInject(id = R.id.iv_home_head_picture)
	private ImageView ivPicture;
	@ViewInject(click = "click", id = R.id.tv_home_news)
	private TextView tvNews;
	@ViewInject(id = R.id.tv_home_title)
	private TextView tvTitle;
	@ViewInject(id = R.id.tv_home_question_hello)
	private TextView tvHello;
	@ViewInject(click = "click", id = R.id.btn_home_answer_start)
	private HomeAnswerBtnView btnStart;
	@ViewInject(id = R.id.ryt_home_hello)
	private LinearLayout lytHello;

	/**
	 * Assigned in initialized. onResume, the countdown and submitAnswerStart all read it, so
	 * initialized must run before them.
	 */
	private SignInPreferences s;

	private String photoDir;
	private String voiceDir;

	private long mExitTime;

	private LeafDialog answerDialog;
	private LeafDialog answerOFFDialog;
	private LeafDialog dialog;
	private TextView dialogTitle;
	private TextView dialogText;

	/**
	 * The receiver registered last. It is kept so the next resume or onDestroy can unregister it.
	 */
	private HomeNewQuestionUIChatMessage msg;

	// 更新
	// 弹出更新
	private LeafDialog dialogUpVersion = null;
	/**
	 * Filled by showDialog from stored preferences. A stored empty string leaves the default here
	 * unchanged.
	 */
	private String versionNum = "";
	private String versionContent = "";
	private boolean forceUpdate = false;
	private String downloadURL = "";
	// 各个市场
	private String strYYH = "com.yingyonghui.market";
	/**
	 * checkMarket tries these packages in its own order, not in declaration order: strYYB, then
	 * strYYH, str360 and strWDJ.
	 */
	private String str360 = "com.qihoo.appstore";
	private String strWDJ = "com.wandoujia.phoenix2";
	private String strYYB = "com.tencent.android.qqdownloader";

	/**
	 * Mirrors the server-side on-duty state. Each SUBMIT_WIN flips it, onResume reloads it from
	 * preferences, and the countdown clears it when it finishes.
	 */
	private boolean isONAnswer = false;

	private String photoPath = "";
	/**
	 * Request code for the message center. onActivityResult is empty, so the result is ignored.
	 */
	private int requestCode = 1;

	private AnswerCountDownTimer answerTimer = null;

	/**
	 * Stops the new-question dialog from opening twice. The dismiss listener set in initDialog
	 * resets it to false.
	 */
	private Boolean isDialogShow = false;
	/**
	 * questionUUID and tempNewAnswerKey are picked by inspectNewAnswerData. Each key has the form
	 * "publishMillis,questionId,validSeconds".
	 */
	private String questionUUID = "";
	private String tempNewAnswerKey = "";
	private ArrayList<CloudChatMessageVO> tempChatList = null;
	/**
	 * True while a grab request is running, so repeated taps on the grab button cannot start a
	 * second request.
	 */
	private boolean isIN = false;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_home;
	}

	@Override
	protected void setupViews() {
		tvTitle.setText("云种养");
		String tempName = appContext.getUserPreferencesInstance().getUserName();
		// A stored name that is empty or the literal text "null" gets the plain greeting instead
		// of a personal one.
		if (StringUtil.isEmpty(tempName) || "null".equals(tempName))
			tvHello.setText("您好");
		else
			tvHello.setText("尊敬的 " + tempName + " 您好");
		// Starts in the off state with 0 elapsed seconds. onResume later sets the real state from
		// preferences.
		btnStart.setIsON(false, 0);
		btnAnswer.setChecked(false);
		btnComment.setChecked(false);
		btnMe.setChecked(false);
	}

	@Override
	protected void initialized() {
		// backKeyDown sets this static flag before exiting, and the cancel button of the update
		// dialog clears it.
		if (Update.needUpVersion) {
			showDialog();
		}
		s = (SignInPreferences) appContext.getUserPreferencesInstance();
		photoPath = s.getHeadImg();
		// 默认头像或自定义
		if (StringUtil.isEmpty(photoPath) || "null".equals(photoPath)) {
			isDefaultBindingData = false;
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_expert_big);
			bm = ImageTool.roundBitmap(bm);
			ivPicture.setImageBitmap(bm);
		} else
			isDefaultBindingData = true;

		// Creates the photo and voice folders if they are missing. mkdir creates only the last
		// level, so basePath must already exist.
		photoDir = appContext.cFilePath.basePath + "/photo";
		File photoFile = new File(photoDir);
		if (!photoFile.exists()) {
			photoFile.mkdir();
		}
		voiceDir = appContext.cFilePath.basePath + "/voice";
		File voiceFile = new File(voiceDir);
		if (!voiceFile.exists()) {
			voiceFile.mkdir();
		}
	}

	private void updateMessageShow() {
		if (s.getNewMessage()) {
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.top_news, 0, 0);
		} else {
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvNews.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.top_news_null, 0, 0);

		}
	}

	@Override
	protected void bindingData() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Replaces photoPath with the result of getFile2NET, so the HEAD_WIN branch
					// decodes that returned path.
					photoPath = CloudFIleGetNET.getFile2NET(photoPath,
							photoDir, true);
					msg.what = HEAD_WIN;
				} catch (Exception e) {
					msg.what = -HEAD_WIN;
					ERR.printStackTrace(e);
				}
				// The message is posted only if the handler still exists.
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every handler message first closes both on-duty dialogs and the loading progress,
		// whatever its code.
		if (answerDialog != null)
			answerDialog.dismiss();
		if (answerOFFDialog != null)
			answerOFFDialog.dismiss();
		dismissLoadingProgress();
		switch (msg.what) {
		case HEAD_WIN:
			// Decodes the image at 90 by 90 and rounds it to match the default icon drawn in
			// initialized.
			Bitmap bm = ImageTool.suitBitmap(photoPath, 90, 90);
			bm = ImageTool.roundBitmap(bm);
			ivPicture.setImageBitmap(bm);
			break;
		case SUBMIT_ERR:
			showShortToast(strErr);
			break;
		case SUBMIT_WIN:
			// The server accepted the reversed state, so the local flag flips to match. Switching
			// on starts the countdown from the stored start time. Switching off drops all new
			// answers and clears the stored flag.
			isONAnswer = !isONAnswer;
			if (isONAnswer) {
				startAnswerAlarm();
			} else {
				((GrowApplication) appContext).removeNewAnswer();
				stoptAnswerAlarm();
				btnStart.setIsON(false, 0);
				((GrowApplication) appContext).getUserPreferencesInstance()
						.setStartAnswer(false);
			}
			break;
		// Grab succeeded. The start time is stored as now, and the chat list is handed over
		// through savaTransferData under the question id. Then AnswerChatActivity opens, and this
		// question's new-answer entry and system message are updated.
		case 1:
			dialog.dismiss();
			long startTime = System.currentTimeMillis();
			((GrowApplication) appContext).getUserPreferencesInstance()
					.setStartAnswerTime(startTime);
			LL.d(">>>>>>VALUE_WIN___startTime:"
					+ StringTool.convertTime(startTime + ""));
			appContext.savaTransferData(questionUUID, tempChatList);
			Bundle bundle = new Bundle();
			bundle.putString("id", questionUUID);
			bundle.putInt("inFlag", 81);
			startActivity(AnswerChatActivity.class, bundle);
			((GrowApplication) appContext).removeNewAnswer(tempNewAnswerKey);
			appContext.getSystemMsgInstance().updateMsg4ChatId(questionUUID);
			break;
		// Grab failed. The question and its system message are removed. isDialogShow is reset
		// first so showNewAnswerDialog can show the next valid question.
		case 3:
			if (dialog != null)
				dialog.dismiss();
			isDialogShow = false;
			if (tempNewAnswerKey != null) {
				((GrowApplication) appContext)
						.removeNewAnswer(tempNewAnswerKey);
				appContext.getSystemMsgInstance().deleteMsg4ChatId(
						questionUUID);
			}
			initDialog();
			showNewAnswerDialog();
			showShortToast(strErr);
			break;
		// Posted when no server message instance is available.
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}

	public void click(View v) {
		Bundle b;
		// Each bottom tab opens MainActivity with selectNum "1", "2" or "3" and then finishes this
		// activity.
		switch (v.getId()) {
		case R.id.tv_home_news:
			startActivityForResult(MessageCenterActivity.class, requestCode);
			break;
		case R.id.btn_home_answer_start:
			showAnswerStartDialog();
			break;
		case R.id.bottomAnswer:
			b = new Bundle();
			b.putString("selectNum", "1");
			startActivity(MainActivity.class, b);
			defaultFinish();
			break;
		case R.id.bottomComment:
			b = new Bundle();
			b.putString("selectNum", "2");
			startActivity(MainActivity.class, b);
			defaultFinish();
			break;
		case R.id.bottomMe:
			b = new Bundle();
			b.putString("selectNum", "3");
			startActivity(MainActivity.class, b);
			defaultFinish();
			break;
		}
	}

	private void showAnswerStartDialog() {
		// Both dialogs call submitAnswerStart, which sends the opposite of the current state. The
		// one shown only changes the wording.
		if (isONAnswer) {
			initAnswerDialogOFF();
			answerOFFDialog.show();
		} else {
			initAnswerDialog();
			answerDialog.show();
		}

	}

	private void initAnswerDialog() {
		if (answerDialog == null) {
			answerDialog = new LeafDialog(this);
			View answerView = LayoutInflater.from(this).inflate(
					R.layout.dialog_answer_question_hint, null);
			answerDialog.setContentView(answerView);
			answerView.measure(0, 0);
			int hh = answerView.getMeasuredHeight();
			// Height is capped at appContext.dialogHeight. For example, a measured 900 against a
			// cap of 600 gives 600; a measured 400 gives WRAP_CONTENT.
			answerDialog
					.setScreen(
							appContext.dialogWidth,
							hh > appContext.dialogHeight ? appContext.dialogHeight
									: LayoutParams.WRAP_CONTENT);
			answerView.findViewById(R.id.dialog_answer_go)
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitAnswerStart();
						}
					});
			answerView.findViewById(R.id.dialog_answer_colse)
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							answerDialog.dismiss();
						}
					});
		}
	}

	private void initAnswerDialogOFF() {
		if (answerOFFDialog == null) {
			answerOFFDialog = new LeafDialog(this);
			View answerView = LayoutInflater.from(this).inflate(
					R.layout.dialog_answer_question_hint_off, null);
			answerOFFDialog.setContentView(answerView);
			answerView.measure(0, 0);
			int hh = answerView.getMeasuredHeight();
			answerOFFDialog
					.setScreen(
							appContext.dialogWidth,
							hh > appContext.dialogHeight ? appContext.dialogHeight
									: LayoutParams.WRAP_CONTENT);
			answerView.findViewById(R.id.dialog_answer_off)
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitAnswerStart();
						}
					});
			answerView.findViewById(R.id.dialog_answer_colse)
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							answerOFFDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Sends !isONAnswer to the server. When switching on and isDayFirstAnswerOn holds, it also
	 * sends the stored continue time, resets that time to 0 and records now. The result arrives as
	 * SUBMIT_WIN, SUBMIT_ERR or -2333.
	 */
	private void submitAnswerStart() {
		showLoadingProgress("更新状态中", 1);
		startThread(new Runnable() {
			@Override
			public void run() {
				startThread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						mMesg = appContext.getServersMsgInstance();
						if (mMesg != null) {
							try {
								((ServersMessage) mMesg)
										.submitAnswerState(!isONAnswer);
								if (!isONAnswer && s.isDayFirstAnswerOn()) {
									((ServersMessage) mMesg)
											.submitAnswerContinueTime(s
													.getAnswerContinueTime());
									s.setAnswerContinueTime(0);
									s.setDayFirstAnswerOn(System
											.currentTimeMillis());
								}

								msg.what = SUBMIT_WIN;
							} catch (NetCodeCloudException e) {
								// Uses the server's own error text. Other exceptions get a fixed
								// failure text instead.
								strErr = e.strErr;
								msg.what = SUBMIT_ERR;
								ERR.printStackTrace(e);
							} catch (Exception e) {
								strErr = "更改状态失败";
								msg.what = SUBMIT_ERR;
								ERR.printStackTrace(e);
							}
						} else
							msg.what = -2333;
						if (uIHandler != null)
							uIHandler.sendMessage(msg);
					}
				});
			}
		});
	}

	/**
	 * Does nothing while the dialog is showing. initDialog must run first, because dialog and
	 * dialogText are created there.
	 */
	private void showNewAnswerDialog() {
		LL.i("showNewAnswerDialog...IN:" + isDialogShow);
		if (!isDialogShow) {
			tempChatList = inspectNewAnswerData();
			if (tempChatList != null) {
				dialogText.setText(tempChatList.get(0).getMsgStr());
				dialog.show();
				isDialogShow = true;
			}
		}
	}

	private ArrayList<CloudChatMessageVO> inspectNewAnswerData() {
		Set<String> newAnswerKey = ((GrowApplication) appContext)
				.getNewAnswerKey();
		if (newAnswerKey.size() >= 1) {
			// Iterates over a copy of the set, because removeNewAnswer changes the live set during
			// the loop.
			for (String key : new ArrayList<String>(newAnswerKey)) {
				// For the key "1000000,q1,60" checked at 1030000 ms: time is 1000 s and now is
				// 1030 s. The gap of 30 s is under 60, so q1 is chosen. At 1061000 ms the gap is
				// 61 s, so the key and its message are removed.
				long time = Long.valueOf(key.split(",")[0]) / 1000;
				long nowSeconds = System.currentTimeMillis() / 1000;
				long validSeconds = Long.valueOf(key.split(",")[2]);
				if (nowSeconds >= time
						&& nowSeconds - time < validSeconds) {
					tempNewAnswerKey = key;
					questionUUID = key.split(",")[1];
					break;
				} else {
					((GrowApplication) appContext).removeNewAnswer(key);
					appContext.getSystemMsgInstance().deleteMsg4ChatId(
							key.split(",")[1]);
				}
			}
			// An empty key means nothing was chosen, so null is returned and callers show no
			// dialog.
			if (!"".equals(tempNewAnswerKey)) {
				return ((GrowApplication) appContext)
						.getNewAnswer(tempNewAnswerKey);
			} else
				return null;
		} else
			return null;
	}

	private void initDialog() {
		// Built once. The close button on the question skips to the next valid question, or
		// dismisses when none is left. The question-close button only dismisses and keeps the
		// question stored.
		if (dialog == null) {
			dialog = new LeafDialog(this);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					isDialogShow = false;
				}
			});
			View newView = LayoutInflater.from(this).inflate(
					R.layout.dialog_new_question, null);
			dialog.setContentView(newView);
			newView.measure(0, 0);
			dialog.setScreen(appContext.dialogWidth, newView.getMeasuredHeight());
			dialogTitle = (TextView) dialog
					.findViewById(R.id.dialog_question_title);
			dialogText = (TextView) dialog.findViewById(R.id.dialog_title);
			dialog.findViewById(R.id.dialog_go).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitGrab();
						}
					});
			dialog.findViewById(R.id.dialog_colse).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((GrowApplication) appContext)
									.removeNewAnswer(tempNewAnswerKey);
							appContext.getSystemMsgInstance().deleteMsg4ChatId(
									questionUUID);
							tempChatList = inspectNewAnswerData();
							if (tempChatList != null) {
								String msgText = tempChatList.get(0).getMsgStr();
								LL.i("setOnClickListener:" + msgText);
								dialogText.setText(msgText);
								isDialogShow = true;
							} else {
								dialog.dismiss();
							}
						}
					});
			dialog.findViewById(R.id.dialog_question_close).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
	}

	private void submitGrab() {
		// Taps are ignored while a request runs. Results are 1 for success, 3 for a refusal or any
		// error, and -2333 when there is no server instance.
		if (!isIN) {
			isIN = true;
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							if (((ServersMessage) mMesg)
									.submitGrab(questionUUID)) {
								// 抢答成功,跳转至聊天界面
								msg.what = 1;
							} else {
								// 抢答失败
								msg.what = 3;
							}
						} catch (NetCodeCloudException e) {
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						} catch (Exception e) {
							ERR.printStackTrace(e);
							msg.what = 3;
						}
					} else {
						LL.i("INRUN__NULL");
						msg.what = -2333;
					}
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
					// Cleared only after the result is posted, so a new grab cannot begin before
					// the UI has the outcome.
					isIN = false;
				}
			});
		}
	}

	private void registerChatUI() {
		// Each resume replaces the last resume's receiver; onDestroy unregisters the one left.
		if (msg != null)
			unregisterReceiver(msg);
		msg = new HomeNewQuestionUIChatMessage();
		IntentFilter intentFilter = new IntentFilter();
		// Each broadcast with this action runs onReceive, which builds the dialog if needed and
		// shows the next valid question. setHomeBroadcast(true) is undone in onPause.
		intentFilter.addAction("com.grow.home.chat.new");
		registerReceiver(msg, intentFilter);
		((GrowApplication) appContext).setHomeBroadcast(true);
	}

	private class HomeNewQuestionUIChatMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// initDialog must come before showNewAnswerDialog, which uses the dialog fields it
			// creates.
			initDialog();
			showNewAnswerDialog();
		}
	}

	// 答题部分

	private class AnswerCountDownTimer extends CountDownTimer {

		public AnswerCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The countdown ends the on-duty state only on the device and in preferences. No
			// server call is made. onTick is empty.
			isONAnswer = false;
			s.setStartAnswer(false);
			btnStart.setIsON(false, 0);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	@Override
	protected void onDestroy() {
		if (msg != null) {
			// Unregistering is wrapped in a try block, and any exception is logged so the rest of
			// onDestroy still runs.
			try {
				unregisterReceiver(msg);
			} catch (Exception e) {
				LL.i("HOME-->onDestroy--->" + e.toString());
			}
		}
		btnStart.setIsON(false, 0);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void startAnswerAlarm() {
		Long startTime = s.getStartAnswerTime();
		Long intervalTime = s.getAnswerTime();
		Long nowTime = System.currentTimeMillis();
		// Elapsed time is the absolute gap from the stored start. For an answer time of 3600000 ms
		// started 600000 ms ago, the timer runs 3000000 ms and the button shows the continue time
		// plus 600 s. Once the gap reaches the answer time, the state is cleared instead.
		Long time = Math.abs(nowTime - startTime);
		if (time < intervalTime) {
			answerTimer = new AnswerCountDownTimer(intervalTime - time, 1000);
			answerTimer.start();
			isONAnswer = true;
			btnStart.setIsON(true, s.getAnswerContinueTime() + (time / 1000));
		} else {
			s.setStartAnswer(false);
			isONAnswer = false;
			btnStart.setIsON(false, 0);
		}
	}

	private void stoptAnswerAlarm() {
		if (answerTimer != null)
			answerTimer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The countdown is cancelled here and rebuilt on resume from the stored start time, so
		// time spent away still counts.
		stoptAnswerAlarm();
		((GrowApplication) appContext).setHomeBroadcast(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		appContext.clearNotificationNew();
		// Logged-out users get no receiver, countdown or question check. Only the news icon and
		// tab state are refreshed.
		if (appContext.getUserPreferencesInstance().getLoginState()) {
			registerChatUI();
			isONAnswer = s.getStartAnswer();
			if (isONAnswer) {
				startAnswerAlarm();
			} else {
				btnStart.setIsON(isONAnswer, 0);
			}
			Long startTime = ((GrowApplication) appContext)
					.getUserPreferencesInstance().getStartAnswerTime();
			LL.d(">>>>>>startTime:" + StringTool.convertTime("" + startTime));
			initDialog();
			// Repeats showNewAnswerDialog's check inline, after initDialog has built the dialog.
			if (!isDialogShow) {
				tempChatList = inspectNewAnswerData();
				if (tempChatList != null) {
					dialogText.setText(tempChatList.get(0).getMsgStr());
					dialog.show();
					isDialogShow = true;
				}
			}
			LL.i("isONAnswer:" + isONAnswer);
		}
		// Clears the top drawable before setting it, then shows the full or empty news icon based
		// on the new-message flag.
		updateMessageShow();
		btnHome.setChecked(true);
	}

	@Override
	protected boolean backKeyDown() {
		// Two presses within 1800 ms exit. A press at t+1000 after one at t finishes the activity;
		// a press at t+2000 only shows the toast again. Exiting sets needUpVersion so the next
		// initialized in this process checks for updates.
		if ((System.currentTimeMillis() - mExitTime) > 1800) {
			showShortToast("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			Update.needUpVersion = true;
			defaultFinish();
		}
		return true;
	}

	@Override
	public void defaultFinish() {
		super.defaultFinish();
	}

	// 更新部分
	private void showDialog() {
		UserPreferences userPreferences = appContext.getUserPreferencesInstance();
		// Only non-empty stored values are copied. forceUpdate becomes true for any non-empty
		// value except "false".
		if (!"".equals(userPreferences.getCurrentVersionInside())) {
			versionNum = userPreferences.getCurrentVersionInside();
		}
		if (!"".equals(userPreferences.getUpdateDesc())) {
			versionContent = userPreferences.getUpdateDesc();
		}
		if (!"".equals(userPreferences.getForceUpdate())) {
			if ("false".equals(userPreferences.getForceUpdate())) {
				forceUpdate = false;
			} else {
				forceUpdate = true;
			}
		}
		if (!"".equals(userPreferences.getDownloadURL())) {
			downloadURL = userPreferences.getDownloadURL();
			// Update.url is set here for the download fallback that checkMarket starts.
			Update.url = downloadURL;
		}
		if (isNeedUpdate(Update.getVersionName(getApplicationContext()))) {
			initUpVersionDialog();
		}
	}

	private boolean isNeedUpdate(int version) {
		int newVersion = 0;
		// A blank stored version counts as 0, so no update is offered. An installed 12 against a
		// stored "13" returns true.
		if (PubUtils.isNotEmptyString(versionNum.trim())) {
			newVersion = Integer.parseInt(versionNum.trim());
		}
		if (version < newVersion)
			return true;
		else
			return false;
	}

	private void initUpVersionDialog() {
		// Forced mode shows the must-update row, whose button opens the market but keeps the
		// dialog open. Optional mode shows the choose row, whose button dismisses the dialog after
		// opening the market.
		if (dialogUpVersion == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_updatespecialseapp, null);
			dialogUpVersion = new LeafDialog(this);
			dialogUpVersion.setContentView(layout);

			TextView updateContent = (TextView) layout
					.findViewById(R.id.update_special_content);
			updateContent.setText(versionContent);
			// 提醒更新
			RelativeLayout rl_choose = (RelativeLayout) layout
					.findViewById(R.id.rl_special_chooseupdate);
			// 强制更新
			RelativeLayout rl_must = (RelativeLayout) layout
					.findViewById(R.id.rl_special_mustupdate);

			if (forceUpdate) {
				rl_must.setVisibility(View.VISIBLE);
			} else {
				rl_choose.setVisibility(View.VISIBLE);
			}
			layout.findViewById(R.id.update_special_cancle).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            Update.needUpVersion = false;
                            dialogUpVersion.dismiss();
						}
					});
			layout.findViewById(R.id.btn_special_update).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkMarket();
							dialogUpVersion.dismiss();
						}
					});
			layout.findViewById(R.id.btn_special_mustUpdat).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkMarket();
						}
					});
			// The back key is ignored so the dialog stays open until the user picks a button.
			dialogUpVersion.setNeglectBackKey(true);
			dialogUpVersion.show();
		}
	}

	protected void checkMarket() {
		// The first installed market package wins. With none installed, DownloadService is started
		// instead.
		if (PubUtils.checkApkExist(getApplicationContext(), strYYB)) {
			startAppMarket(strYYB);
		} else if (PubUtils.checkApkExist(getApplicationContext(), strYYH)) {
			startAppMarket(strYYH);
		} else if (PubUtils.checkApkExist(getApplicationContext(), str360)) {
			startAppMarket(str360);
		} else if (PubUtils.checkApkExist(getApplicationContext(), strWDJ)) {
			startAppMarket(strWDJ);
		} else {
			appContext.startService(new Intent(getApplicationContext(), DownloadService.class));
		}
	}

	private void startAppMarket(String appmarket) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the market details page for this app id, limited to the chosen market package
		// through setPackage.
		Uri uri = Uri.parse("market://details?id=com.cloud.specialse");
		intent.setData(uri);
		intent.setPackage(appmarket);
		startActivity(intent);
	}

}
