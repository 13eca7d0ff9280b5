/*
 * Shows a paged list of questions the user agreed with or questioned, chosen by the "suggest"
 * intent extra, and opens a question's details on tap. Requests run on worker threads through the
 * server message instance. Their results reach receptionMessage as Message codes: 1 for the first
 * load, REFRESH or LOADMORE for later pages, 3 for any failure or empty page, and -2333 when no
 * server instance exists. The worker threads write pageNo, totalPages and myQuestionArrayList, and
 * the UI handler then reads them.
 */
package com.cloud.specialse.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.adapter.AgreeOrQueryAdapter;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class AgreeQuestionActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.back)
	private LinearLayout back;
	@ViewInject(click = "click", id = R.id.headText)
	private TextView headTitle;
	@ViewInject(id = R.id.list_agree, itemClick = "item")
	private ExtendListView list;
	private ArrayList<AgreeOrQueryQuestionBean> myQuestionArrayList = new ArrayList<AgreeOrQueryQuestionBean>();
	private AgreeOrQueryAdapter adapterAgreeOrQuery;
	/**
	 * The list that item() indexes into; case 1 and REFRESH point it at a freshly parsed page, and
	 * LOADMORE appends to it in place.
	 */
	private ArrayList<AgreeOrQueryQuestionBean> adapterDataMyQuestion = new ArrayList<AgreeOrQueryQuestionBean>();
	/**
	 * Replaced by the intent extra in setupViews, so it is null when the extra is absent; sent
	 * with every request and copied into each parsed bean.
	 */
	private String suggest = "0";
	private int pageNo = 1;
	/**
	 * Page count from the last successful response that carried one; onLoadMore compares pageNo
	 * against it.
	 */
	private int totalPages = 0;
	private static final short REFRESH = 19;
	private static final short LOADMORE = 20;
	@Override
	protected int getLayoutID(){
		return R.layout.activity_agreequestion;
	}
	@Override
	protected void receptionMessage(Message msg) {
		// Called for every code, so the dialog opened in setupViews closes whether the first load
		// succeeds or fails.
		dismissLoadingProgress();
		switch (msg.what) {
			case -2333: {
				showShortToast("网络连接异常");
				break;
			}
			case 1:{
				adapterDataMyQuestion =myQuestionArrayList;
				adapterAgreeOrQuery = new AgreeOrQueryAdapter(AgreeQuestionActivity.this,	myQuestionArrayList);
				// The listener is attached only here, so updateData, REFRESH and LOADMORE can run
				// only after a first load has succeeded and adapterAgreeOrQuery exists.
				list.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNo=1;
						updateData();
					}

					@Override
					public void onLoadMore() {
						// pageNo moves ahead before the request; a successful response then
						// overwrites it with the server's pageIndex, a failed one steps it back.
						pageNo++;
						// Example: with totalPages 3 and pageNo 3, pageNo becomes 4 and no request
						// is sent.
						if(pageNo>totalPages)
						{
							showShortToast("已经是最后一页");
							list.hideExtend();
						}
						else
						{
							updateData();
						}
					}
				});
				list.setAdapter(adapterAgreeOrQuery);
				
				break;
			}
			case REFRESH: {
				// A refresh swaps in the freshly parsed page 1 instead of appending to the old
				// rows.
				adapterDataMyQuestion =myQuestionArrayList;
				adapterAgreeOrQuery.setData(adapterDataMyQuestion);
				list.hideExtend();
				break;
			}
			case LOADMORE: {
				// myQuestionArrayList is always a new list from transJson, so it is never the same
				// object as the list it is appended to.
				adapterDataMyQuestion.addAll(myQuestionArrayList);
				adapterAgreeOrQuery.notifyDataSetChanged();
				list.hideExtend();
				break;
			}
			case 3: {
				// A failed load-more steps back to the last page that loaded.
				if (pageNo > 1)
					pageNo--;
				// Empty pages, non-OK codes, a missing "code" and parse errors all land here; if
				// the first load ends here, no adapter or refresh listener is attached.
				showShortToast("暂时没有相关问题");
				list.hideExtend();
				break;
			}
			default:
				break;
		}
	}
	public void click(View v){
		switch (v.getId()) {
		case R.id.back:{
			finish();
			break;
			}
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		// A value other than "0" or "1" leaves the header text unchanged.
		suggest=getIntent().getStringExtra("suggest");
		if("0".equals(suggest)){
			headTitle.setText("我赞同的问题");
		}
		else if("1".equals(suggest)){
			headTitle.setText("我质疑的问题");
		}
		showLoadingProgress("加载中...");
	}
	@Override
	protected void bindingData() {
		getData();
	}
	private void getData(){
		startThread(new Runnable() {
			Message msg = new Message();
			@Override
			public void run() {
				// A null instance skips the request and is reported as -2333.
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String result= ((ServersMessage) mMesg).sendAgreeOrQuery(suggest,String.valueOf(pageNo));
						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.has("code")){
								if (jsonObject.getString("code").equals(AnalysisSeversMessages.OK)) {// 成功
									String data=jsonObject.getString("data");
									JSONObject jsonpageData =new JSONObject(data);
									if(jsonpageData.has("pageIndex")){
										// The server's pageIndex overrides the local counter, so
										// the page actually returned decides REFRESH versus
										// LOADMORE in updateData.
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));//获取当前页
										}
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));//获取总页数
										}
									String pageDatas=jsonpageData.getString("pageDatas");
									myQuestionArrayList=transJson(pageDatas);
									// transJson returns null for an empty or unparseable page, so
									// null is what marks "no questions" here.
									if(myQuestionArrayList==null || myQuestionArrayList.size()<0)
									{
										msg.what=3;
									}
									else{
										msg.what=1;
										}
									}
									else{
										msg.what = 3;
									}
							}else{
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 3;
						}
					}catch (Exception e) {
						// Failures outside JSON parsing, such as one thrown by sendAgreeOrQuery,
						// are also reported as code 3.
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				}else{
					msg.what = -2333;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	protected void updateData() {
		startThread(new Runnable() {
			Message msg = new Message();
			@Override
			public void run() {
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String result= ((ServersMessage) mMesg).sendAgreeOrQuery(suggest,String.valueOf(pageNo));
						try {
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject.has("code")){
								if (jsonObject.getString("code").equals(AnalysisSeversMessages.OK)) {// 成功
									String data=jsonObject.getString("data");
									JSONObject jsonpageData =new JSONObject(data);
									if(jsonpageData.has("pageIndex")){
										pageNo=Integer.parseInt(jsonpageData.getString("pageIndex"));//获取当前页
										}
									if(jsonpageData.has("totalPages")){
										totalPages=Integer.parseInt(jsonpageData.getString("totalPages"));//获取总页数
										}
									String pageDatas=jsonpageData.getString("pageDatas");
									myQuestionArrayList=transJson(pageDatas);
									if(myQuestionArrayList==null || myQuestionArrayList.size()<0)
									{
										msg.what=3;
									}
									else{
										// Example: pageIndex 1 gives REFRESH and replaces the
										// rows; pageIndex 2 gives LOADMORE and appends them.
										if(pageNo==1)
										{
											msg.what=REFRESH;
										}
										else{
											msg.what=LOADMORE;
											}
									}
								}else{
									msg.what = 3;
								}
							}else{
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 3;
						}
					}catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				}else{
					msg.what = -2333;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Copies only keys that are present into each bean, and takes the expert fields from the first
	 * commentExpertList entry alone.
	 */
	private  ArrayList<AgreeOrQueryQuestionBean> transJson(String datas){
		ArrayList<AgreeOrQueryQuestionBean> list = new ArrayList<AgreeOrQueryQuestionBean>();
		try {
			JSONArray array = new JSONArray(datas);
			AgreeOrQueryQuestionBean agreeOrQueryQuestionBean;
			if((array == null) || (array.length()<1)){
				// An empty array yields null rather than an empty list, which callers treat as a
				// failed page.
				return null;
			}
			for (int i = 0; i < array.length(); i++) {
				agreeOrQueryQuestionBean = new AgreeOrQueryQuestionBean();
				JSONObject object=array.getJSONObject(i);
				agreeOrQueryQuestionBean.setSugesst(suggest);
				if (object.has("questionUUID")) {
					agreeOrQueryQuestionBean.setQuestionUUID(object.getString("questionUUID"));
				}
				if (object.has("title")) {
					agreeOrQueryQuestionBean.setFrameTitle(object.getString("title"));
				}
				if (object.has("createTime")) {
					agreeOrQueryQuestionBean.setCreateTime(StringTool.convertTime(object.getString("createTime")));
				}
				if (object.has("negativeNum")) {
					agreeOrQueryQuestionBean.setNegativeNum(object.getString("negativeNum"));
				}
				if (object.has("affirmativeNum")) {
					agreeOrQueryQuestionBean.setAffirmativeNum(object.getString("affirmativeNum"));
				}
				//问题回答
				if(object.has("commentExpertList")){
					// commentExpertList is read as a string and parsed again as an array; entries
					// after index 0 are ignored.
					JSONArray arrayAskAnswers = new JSONArray(object.getString("commentExpertList"));
					int length=arrayAskAnswers.length();
					if (length > 0) {
						JSONObject objectone = arrayAskAnswers.getJSONObject(0);
						if (objectone.has("answerUuid")) {
							agreeOrQueryQuestionBean.setExpertUuid(objectone.getString("answerUuid"));
						}
						if (objectone.has("content")) {
							agreeOrQueryQuestionBean.setExpertContent(objectone.getString("content"));
						}
					}
				}
				list.add(agreeOrQueryQuestionBean);
			}
			
		} catch (JSONException e) {
			// A malformed element stops the loop but keeps the beans already added; a malformed
			// outer array leaves the list empty.
			e.printStackTrace();
		}
		if(list !=null && list.size()>0){
			
		}
		else{
			// Empty results become null, so the caller's null check covers both an empty array and
			// a parse failure before any bean.
			list = null;
			}
		return list;
	}
	public void item(final AdapterView<?> adapter, final View view,
			final int position, final long id) {

		// Subtracts one from the list position, so position 1 maps to the first bean in
		// adapterDataMyQuestion.
		AgreeOrQueryQuestionBean vo = adapterDataMyQuestion.get(position - 1);
		Bundle bundle=new Bundle();
		bundle.putString("id", vo.getQuestionUUID());
		bundle.putString("affirmativeNum", vo.getAffirmativeNum());
		bundle.putString("negativeNum", vo.getNegativeNum());
		bundle.putString("suggest", suggest);
		startActivity(QuestionActivity.class,bundle);

	}
}
