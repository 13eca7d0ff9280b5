/*
 * Walks the user through the saved questions waiting for review, one at a time. setupViews takes
 * the list from transfer data under REVIEW_LIST. Each agree or query tap submits the current
 * question on a worker thread. A successful reply advances index and shows the next question.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.R;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import java.util.ArrayList;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

/**
 * 开始点评：逐条点评保存的待点评问题（赞同或质疑），全部完成后返回 1
 */
public class StartedReviewActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.tv_text)
	private TextView tvQuestion;
	@ViewInject(id = R.id.et_content)
	private EditText etContent;
	@ViewInject(click = "click", id = R.id.btn_agree)
	private Button btnAgree;
	@ViewInject(click = "click", id = R.id.btn_query)
	private Button btnQuery;

	private ArrayList<AgreeOrQueryQuestionBean> reviews;
	/**
	 * Position of the question on screen. It only moves forward after a successful submit, so a
	 * failed one stays shown for another try.
	 */
	private int index = 0;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_startedreview;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setupViews() {
		reviews = (ArrayList<AgreeOrQueryQuestionBean>) appContext
				.getTransferData(AnalysisSeversMessages.REVIEW_LIST);
		showReview();
	}

	/**
	 * Shows the question at index; after the last one the screen returns 1.
	 */
	private void showReview() {
		// A missing or empty list closes the screen with result 1 at once. Example: with three
		// questions, after the third success index is 3 and the screen closes.
		if (reviews == null || index >= reviews.size()) {
			setResult(1);
			defaultFinish();
		} else {
			AgreeOrQueryQuestionBean b = reviews.get(index);
			tvQuestion.setText("问题：" + b.getFrameTitle() + "\n\n专家回答：" + b.getExpertContent());
			etContent.setText("");
		}
	}

	@Override
	protected void bindingData() {
	}

	public void click(View v) {
		// isLodingData blocks a second tap while a submit is in flight; receptionMessage clears it
		// for every result code.
		if (isLodingData)
			return;
		isLodingData = true;
		final String uuid = reviews.get(index).getQuestionUUID();
		final String content = etContent.getText().toString().trim();
		// Agree sends "0" and query sends "1". The typed comment may be empty and is sent as is.
		final String suggest = v.getId() == R.id.btn_agree ? "0" : "1";
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).getAffirmativeNegative(uuid, content, suggest);
						msg.what = 1;
					} catch (NetCodeGrowException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "提交失败";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = -2333;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		isLodingData = false;
		switch (msg.what) {
		case 1:
			index++;
			showReview();
			break;
		case 3:
			showShortToast(strErr);
			break;
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}
	}
}
