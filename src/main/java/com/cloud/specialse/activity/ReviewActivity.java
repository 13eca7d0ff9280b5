/*
 * Fetches pages of questions from sendReview on a background thread, turns each page's JSON into
 * AgreeOrQueryQuestionBean items with transJson, and shows them in an ExtendListView. getData
 * loads the first page; on success the handler builds the adapter and installs the refresh and
 * load-more listener. After that, updateData reloads page 1 or fetches the next page. pageNo,
 * totalPages and reviewArrayList are written by a worker and read by receptionMessage once the
 * posted message arrives, so the handler sees whatever the latest worker left there. A failed or
 * empty page posts 3, which shows a toast and moves pageNo back.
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
import com.cloud.specialse.adapter.ReviewAdapter;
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

/**
 * 被质疑的问题列表
 */
public class ReviewActivity extends BaseHandlerActivity {
    /**
     * Message codes posted by updateData: REFRESH replaces the rows with page 1, and LOADMORE
     * appends a later page.
     */
    private static final short REFRESH = 0x13;
    private static final short LOADMORE = 0x14;
    @ViewInject(click = "click", id = R.id.back)
    private LinearLayout back;
    @ViewInject(click = "click", id = R.id.headText)
    private TextView headTitle;

    /**
     * Row taps go to item.
     */
    @ViewInject(id = R.id.list_review, itemClick = "item")
    private ExtendListView list;
    private ReviewAdapter adapterReview;
    /**
     * The page a worker has just parsed; it is null when that page was empty or unreadable.
     */
    private ArrayList<AgreeOrQueryQuestionBean> reviewArrayList = new ArrayList<AgreeOrQueryQuestionBean>();
    /**
     * Rows shown now; item indexes into it, and it is the list object last handed to the adapter,
     * which load-more extends in place.
     */
    private ArrayList<AgreeOrQueryQuestionBean> adapterDataReview = new ArrayList<AgreeOrQueryQuestionBean>();
    // 页码
    private int pageNo = 1;
    // 总页数
    private int totalPages = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_review;
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void setupViews() {
        headTitle.setText("我被质疑的问题");
        // The loader stays up until receptionMessage handles the result of the first page.
        showLoadingProgress("");
    }

    @Override
    protected void bindingData() {
        getData();
    }

    /**
     * 方法描述：查看获取被质疑的接口
     */
    private void getData() {
        startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // pageNo is 1 on the first load; the reply's pageIndex then overwrites it.
                        String result = ((ServersMessage) mMesg)
                                .sendReview(String.valueOf(pageNo));
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code")) {
                                if (jsonObject.getString("code").equals(AnalysisSeversMessages.OK)) {
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonpageData = new JSONObject(data);
                                    if (jsonpageData.has("pageIndex")) {
                                        // The server's pageIndex and totalPages replace the local
                                        // values, so later load-more checks use the server's
                                        // count, e.g. totalPages 3 allows pages 2 and 3.
                                        pageNo = Integer.parseInt(jsonpageData.getString("pageIndex"));
                                    }
                                    if (jsonpageData.has("totalPages")) {
                                        totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
                                    }
                                    String pageDatas = jsonpageData.getString("pageDatas");
                                    reviewArrayList = transJson(pageDatas);

                                    // Only a null list from transJson, meaning an empty or
                                    // unreadable page, leads to 3.
                                    if (reviewArrayList != null && reviewArrayList.size() >= 0) {
                                        msg.what = 1;
                                    } else {
                                        msg.what = 3;
                                    }
                                } else {
                                    msg.what = 3;
                                }
                            } else {
                                msg.what = 3;
                            }
                        } catch (JSONException e1) {
                            // Malformed JSON, or a missing data or pageDatas key, ends here as 3.
                            e1.printStackTrace();
                            msg.what = 3;
                        }

                    } catch (Exception e) {
                        ERR.printStackTrace(e);
                        msg.what = 3;
                    }
                } else {
                    // -2333 means no server instance was available, and the handler only shows a
                    // toast.
                    msg.what = -2333;
                }
                if (uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 将json转为集合
     *
     * @param pageDatas
     * @return 为空时返回null
     */
    private ArrayList<AgreeOrQueryQuestionBean> transJson(String pageDatas) {
        // Each field is copied only when its key is present, so absent keys leave the bean as
        // constructed.
        ArrayList<AgreeOrQueryQuestionBean> list = new ArrayList<AgreeOrQueryQuestionBean>();
        try {
            JSONArray array = new JSONArray(pageDatas);
            // An empty page returns null at once, and callers treat that as a failure.
            if (array == null || array.length() < 1) {
                return null;
            }
            for (int i = 0; i < array.length(); i++) {
                AgreeOrQueryQuestionBean agreeOrQueryQuestionBean = new AgreeOrQueryQuestionBean();
                JSONObject object = array.getJSONObject(i);
                if (object.has("questionUUID")) {
                    agreeOrQueryQuestionBean.setQuestionUUID(object
                            .getString("questionUUID"));
                }
                if (object.has("title")) {
                    agreeOrQueryQuestionBean.setFrameTitle(object
                            .getString("title"));
                }
                if (object.has("negativeNum")) {
                    agreeOrQueryQuestionBean.setNegativeNum(object
                            .getString("negativeNum"));
                }
                if (object.has("affirmativeNum")) {
                    agreeOrQueryQuestionBean.setAffirmativeNum(object
                            .getString("affirmativeNum"));
                }
                if (object.has("createTime")) {
                    // createTime is passed through StringTool.convertTime before it is stored.
                    agreeOrQueryQuestionBean.setCreateTime(StringTool
                            .convertTime(object.getString("createTime")));
                }
                if (object.has("commentExpertList")) {
                    JSONArray arrayAskAnswers = new JSONArray(object
                            .getString("commentExpertList"));
                    int length = arrayAskAnswers.length();
                    // Only the expert count and the first expert's answerUuid and content are
                    // kept; e.g. three comments give secondOpinion "3" and the first comment's
                    // text.
                    if (length > 0) {
                        String s = String.valueOf(length);
                        agreeOrQueryQuestionBean.setSecondOpinion(s);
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
            // A bad element stops the loop but keeps the beans added before it, e.g. an error at
            // index 2 returns two items.
            e.printStackTrace();
        }

        // An empty result, including a failure at the very first element, becomes null.
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    /**
     * 方法描述：更新数据
     */
    protected void updateData() {
        startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        String result = ((ServersMessage) mMesg)
                                .sendReview(String.valueOf(pageNo));
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code")) {
                                if (jsonObject.getString("code").equals(AnalysisSeversMessages.OK)) {
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonpageData = new JSONObject(data);
                                    if (jsonpageData.has("pageIndex")) {
                                        pageNo = Integer.parseInt(jsonpageData.getString("pageIndex"));
                                    }
                                    if (jsonpageData.has("totalPages")) {
                                        totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
                                    }
                                    String pageDatas = jsonpageData.getString("pageDatas");
                                    reviewArrayList = transJson(pageDatas);
                                    if (reviewArrayList != null && reviewArrayList.size() >= 0) {
                                        // pageNo now holds the server's pageIndex, so a reply for
                                        // page 1 refreshes the list and any other page is
                                        // appended.
                                        if (pageNo == 1) {
                                            msg.what = REFRESH;
                                        } else {
                                            msg.what = LOADMORE;
                                        }
                                    } else {
                                        msg.what = 3;
                                    }
                                } else {
                                    msg.what = 3;
                                }
                            } else {
                                msg.what = 3;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            msg.what = 3;
                        }

                    } catch (Exception e) {
                        ERR.printStackTrace(e);
                        msg.what = 3;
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
        // The loader is closed for every outcome before the code is acted on.
        dismissLoadingProgress();
        switch (msg.what) {
            case -2333:
                showShortToast("");
                break;
            case 1:
                // The adapter and adapterDataReview start as the same list object, so later
                // appends through adapterDataReview reach the list the adapter was given.
                adapterDataReview = reviewArrayList;
                adapterReview = new ReviewAdapter(this, reviewArrayList);
                // The listener is installed only after the first page loads, so REFRESH and
                // LOADMORE always find adapterReview created.
                list.setOnRefreshListener(new ExtendListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageNo = 1;
                        updateData();
                    }

                    @Override
                    public void onLoadMore() {
                        // The page is advanced before the check, e.g. with totalPages 3 and pageNo
                        // 3 it becomes 4 and no request is sent.
                        pageNo++;
                        if (pageNo > totalPages) {
                            showShortToast("已经是最后一页");
                            list.hideExtend();
                        } else {
                            updateData();
                        }
                    }
                });
                list.setAdapter(adapterReview);
                break;
            case 2:
                showShortToast("暂时没有被质疑的问题");
                break;

            case 3:
                // A failed load-more steps back to the last page that loaded.
                if (pageNo > 1)
                    pageNo--;
                // On the first load pageNo is 1 and stays unchanged; the same toast covers both an
                // empty result and an error.
                showShortToast("暂时没有被质疑的问题");
                list.hideExtend();
                break;

            case REFRESH:
                adapterDataReview = reviewArrayList;
                // A refresh points adapterDataReview at the new page-1 list and hands that list to
                // the adapter.
                adapterReview.setData(adapterDataReview);
                list.hideExtend();
                break;

            case LOADMORE:
                // The new page is appended in place to the list object shared with the adapter,
                // which is then notified.
                adapterDataReview.addAll(reviewArrayList);
                adapterReview.notifyDataSetChanged();
                list.hideExtend();
                break;
        }
    }

    public void item(AdapterView<?> parent, View view, int position, long id) {
        // 列表带头部，位置需减一
        AgreeOrQueryQuestionBean vo = adapterDataReview.get(position - 1);
        // The bundle carries the question's id and both of its counts to QuestionActivity.
        Bundle bundle = new Bundle();
        bundle.putString("id", vo.getQuestionUUID());
        bundle.putString("affirmativeNum", vo.getAffirmativeNum());
        bundle.putString("negativeNum", vo.getNegativeNum());
        startActivity(QuestionActivity.class, bundle);

    }
}
