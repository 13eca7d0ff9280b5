/*
 * Shows the expert's questions in a paged list with three radio-button tabs, each selecting a step
 * and reply pair that is sent with the page number to GetMyQuestionTask. A handler message with
 * what 1 carries the reply text. checkData parses it, sets pageNo and totalPages from it, stores
 * the page in questionArrayList and posts SUCESS or ERR back to the same handler. On SUCESS, page
 * 1 replaces the shown rows and later pages are appended to adapterData; on ERR or NETWORKERR a
 * load-more rolls pageNo back. Tab clicks, pull to refresh and onResume all restart from page 1.
 */
package com.cloud.specialse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.utils.CustomProgressDialog;
import com.cloud.specialse.R;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.adapter.MyQuestionListAdapter;
import com.cloud.specialse.bean.MyQuestionBean;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.task.GetMyQuestionTask;
import com.cloud.specialse.utils.PubUtils;
import com.yeyanxiang.httputil.HttpUtil;

import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.utils.LL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问题
 */
public class MyQuestionFragment extends Fragment implements OnClickListener
{
    private View view;

    private RadioButton rbt_notreply;

    private RadioButton rbt_hasreply;

    private RadioButton rbt_close;

    private ExtendListView list;

    private MyQuestionListAdapter adapter;

    /**
     * Most recent page parsed by transQuestionJson; it is null when the reply held no rows.
     */
    private ArrayList<MyQuestionBean> questionArrayList = new ArrayList<MyQuestionBean>();

    /**
     * Rows the adapter shows; page 1 replaces it and later pages are appended, and the item click
     * indexes into it.
     */
    private ArrayList<MyQuestionBean> adapterData = new ArrayList<MyQuestionBean>();

    /**
     * Page to request, counted from 1. Load-more raises it before the request, the error cases
     * lower it again, and a successful reply overwrites it with the server's pageIndex.
     */
    private int pageNo = 1;

    /**
     * Last page count reported by the server. It stays 0 until a reply carries totalPages, so a
     * load-more before then only shows the last-page notice.
     */
    private int totalPages = 0;

    /**
     * Selected tab as "1", "2" or "3". onClick compares against it to skip reloading the tab
     * already shown, and the item click passes it as the integer status.
     */
    private String radbtnFlagString = "1";

    /**
     * Request filters sent to GetMyQuestionTask: "2" and "0" for the first tab, "2" and "1" for
     * the second, and "3" with an empty reply for the third.
     */
    private String step, reply;

    private TextView back;
    private TextView title;

    private CustomProgressDialog customProgressDialog;

    /**
     * Handler message codes; code 1, used literally in handleMessage, carries the raw reply text
     * instead of an outcome.
     */
    private static final short ERR = 3;

    private static final short SUCESS = 2;

    private static final short NETWORKERR = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container there is nothing to attach to, so no view is built and no request is
        // made.
        if (container == null)
        {
            return null;
        }

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mInflater.inflate(R.layout.fragment_myquestion, container, false);

        // The dialog opens before the first request and closes on the next handler message of any
        // kind.
        showProgress();
        radbtnFlagString = "1";

        initWidget();
        initData();

        return view;
    }

    public Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Every message closes the dialog, including message 1, which only hands the reply to
            // checkData before its SUCESS or ERR follows.
            closeProgress();
            switch (msg.what)
            {
                case SUCESS:

                    // pageNo is already the server's pageIndex set in checkData. On page 1, a new
                    // adapter over the parsed list replaces the old one so no stale rows remain;
                    // later pages reuse the adapter and append.
                    if (pageNo == 1)
                    {
                        adapterData = questionArrayList;
                        adapter = new MyQuestionListAdapter(getActivity(), adapterData);
                        list.setAdapter(adapter);
                        list.hideExtend();
                    }
                    else
                    {

                        adapterData.addAll(questionArrayList);
                        adapter.notifyDataSetChanged();
                        list.hideExtend();
                    }

                    break;

                case ERR:
                    // A failed load-more steps back to the last page that loaded.
                    if (pageNo > 1)
                        pageNo--;
                    list.hideExtend();
                    break;

                case 1:
                    // msg.obj must be non-null here because toString is called on it; checkData
                    // then posts the outcome as a new message.
                    checkData(msg.obj.toString());
                    break;

                case NETWORKERR:
                    PubUtils.showInfo(getActivity(), "请检查网络连接！");
                    // A load-more that found no network steps back; for example, pageNo 3 becomes
                    // 2, so the next load-more asks for page 3 again.
                    if (pageNo > 1)
                        pageNo--;
                    list.hideExtend();

                    break;
            }
        }
    };

    /**
     * 数据处理
     *
     * @param result
     */
    protected void checkData(String result)
    {
        // A JSONException below ends as ERR, the same as any other reply that is not a page.
        Message msg = new Message();

        if (null != result)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("code"))
                {
                    // Example: a reply whose code equals AnalysisSeversMessages.OK and whose data
                    // holds pageIndex 2, totalPages 5 and a pageDatas array of two rows sets
                    // pageNo to 2 and totalPages to 5, then posts SUCESS with two beans. Any other
                    // code posts ERR.
                    if (jsonObject.getString("code").equals(AnalysisSeversMessages.OK))
                    {
                        // data is read as a string and parsed a second time as an object.
                        // org.json's getString returns the text form of non-string values, which
                        // also lets numeric pageIndex and totalPages be read as strings.
                        String data = jsonObject.getString("data");
                        JSONObject jsonpageData = new JSONObject(data);
                        if (jsonpageData.has("pageIndex"))
                        {
                            pageNo = Integer.parseInt(jsonpageData.getString("pageIndex"));
                        }

                        if (jsonpageData.has("totalPages"))
                        {
                            totalPages = Integer.parseInt(jsonpageData.getString("totalPages"));
                        }

                        String queryList = jsonpageData.getString("pageDatas");
                        questionArrayList = transQuestionJson(queryList);

                        // An empty first page leaves the rows shown and the list they are read from.
                        if (pageNo == 1 && null != questionArrayList)
                        {
                            adapterData = questionArrayList;
                        }

                        // Only a non-null list posts SUCESS. transQuestionJson returns null for an
                        // empty page, so an empty page ends as ERR.
                        if (null != questionArrayList && questionArrayList.size() >= 0)
                        {
                            msg.what = SUCESS;
                        }
                        else
                        {
                            msg.what = ERR;
                        }
                    }
                    else
                    {
                        msg.what = ERR;
                    }
                }
                else
                {
                    msg.what = ERR;
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                msg.what = ERR;
            }

        }
        else
        {
            msg.what = ERR;
        }

        handler.sendMessage(msg);
    }

    /**
     * 控件初始化
     */
    private void initWidget()
    {
        rbt_notreply = (RadioButton)view.findViewById(R.id.rdBtn_notreply);
        rbt_hasreply = (RadioButton)view.findViewById(R.id.rdBtn_hasreply);
        rbt_close = (RadioButton)view.findViewById(R.id.rdBtn_close);

        list = (ExtendListView)view.findViewById(R.id.list_question);
        back = (TextView)view.findViewById(R.id.backImg);
        title = (TextView)view.findViewById(R.id.headText);

        back.setVisibility(View.GONE);
        title.setText("我的问题");
        rbt_notreply.setOnClickListener(this);
        rbt_hasreply.setOnClickListener(this);
        rbt_close.setOnClickListener(this);
        rbt_notreply.setChecked(true);
        list.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), AnswerChatActivity.class);
                Bundle bundle = new Bundle();
                // The click position is reduced by one before indexing adapterData, so the row at
                // position 1 opens item 0. The question id and the tab flag as an integer go to
                // AnswerChatActivity.
                bundle.putString("id", adapterData.get(position - 1).getQuestionUUID());
                bundle.putInt("status", Integer.parseInt(radbtnFlagString)); // status
                bundle.putInt("inFlag", 80);
                intent.putExtras(bundle);
                startActivity(intent);
                LL.i("onItemClick=======questionUUID:" + adapterData.get(position - 1).getQuestionUUID());
            }
        });

        list.setOnRefreshListener(new ExtendListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Refresh starts again at page 1, which makes the SUCESS branch rebuild the
                // adapter.
                pageNo = 1;
                getData();
            }

            @Override
            public void onLoadMore()
            {
                // pageNo is raised before the bound check. With totalPages 5, pageNo 4 becomes 5
                // and is fetched, while pageNo 5 becomes 6 and only the last-page notice shows.
                pageNo = pageNo + 1;

                if (pageNo > totalPages)
                {
                    PubUtils.showInfo(getActivity(), "已经是最后一页");
                    list.hideExtend();
                }
                else
                {
                    getData();

                }
            }
        });
    }

    /**
     * 数据初始化
     */
    private void initData()
    {
        // The first load uses the first tab's filters, matching the tab checked in initWidget.
        step = "2";
        reply = "0";

        getData();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.rdBtn_notreply:
                // A tab reloads only when it is not already selected. It then clears the shown
                // rows, sets its filters, resets to page 1 and requests.
                if (!"1".equals(radbtnFlagString))
                {
                    showProgress();
                    setListNull();
                    step = "2";
                    reply = "0";
                    pageNo = 1;
                    radbtnFlagString = "1";
                    getData();
                }
                break;
            case R.id.rdBtn_hasreply:

                if (!"2".equals(radbtnFlagString))
                {
                    showProgress();
                    setListNull();
                    step = "2";
                    reply = "1";
                    pageNo = 1;
                    radbtnFlagString = "2";
                    getData();
                }
                break;
            case R.id.rdBtn_close:
                if (!"3".equals(radbtnFlagString))
                {
                    showProgress();
                    setListNull();
                    step = "3";
                    reply = "";
                    pageNo = 1;
                    radbtnFlagString = "3";
                    getData();
                }
                break;
        }
    }

    private void setListNull()
    {
        // Shows an adapter over an empty list so the old tab's rows disappear while the new request
        // runs; a late page of the old tab still has a list to append to.
        adapterData = new ArrayList<MyQuestionBean>();
        adapter = new MyQuestionListAdapter(getActivity(), adapterData);
        list.setAdapter(adapter);
    }

    /**
     * 异步获取数据
     */
    private void getData()
    {

        // With no network, no task starts and NETWORKERR is posted instead, so the same handler
        // path shows the notice and rolls back pageNo.
        if (HttpUtil.isNetworkOK(getActivity()))
        {

            new GetMyQuestionTask(getActivity(), handler, step, reply, String.valueOf(pageNo)).execute();
        }
        else
        {
            Message mes = new Message();
            mes.what = NETWORKERR;
            handler.sendMessage(mes);
        }

    }

    /**
     * 转化为list
     *
     * @param datas
     * @return
     */
    private ArrayList<MyQuestionBean> transQuestionJson(String datas)
    {
        // Builds one bean per array element and returns null when nothing was built, whether the
        // array was empty or could not be parsed.
        ArrayList<MyQuestionBean> list = new ArrayList<MyQuestionBean>();

        try
        {
            JSONArray array = new JSONArray(datas);

            if (!(null == array || array.length() < 1))
            {

                for (int i = 0; i < array.length(); i++)
                {
                    MyQuestionBean myQuestionBean = new MyQuestionBean();
                    JSONObject object = array.getJSONObject(i);

                    // The farmer's id is stored as the question id first; a questionUUID key on
                    // the element, read later, overwrites it.
                    if (object.has("farmer"))
                    {
                        JSONObject jsonFramer = new JSONObject(object.getString("farmer")); // farmer
                        if (jsonFramer.has("id"))
                        {
                            myQuestionBean.setQuestionUUID(jsonFramer.getString("id")); // id
                        }

                        if (jsonFramer.has("name"))
                        {
                            myQuestionBean.setFarmerName(jsonFramer.getString("name")); // name
                        }

                        if (jsonFramer.has("headImg"))
                        {
                            myQuestionBean.setFarmerHeadImg(jsonFramer.getString("headImg")); // headImg
                        }
                    }

                    if (object.has("title"))
                    {
                        myQuestionBean.setTitle(object.getString("title")); // title
                    }

                    if (object.has("location"))
                    {
                        myQuestionBean.setLocation(object.getString("location")); // location
                    }

                    if (object.has("answerNum"))
                    {
                        myQuestionBean.setAnswerNum(object.getString("answerNum")); // answerNum
                    }

                    if (object.has("createTime"))
                    {
                        myQuestionBean.setCreateTime(object.getString("createTime")); // createTime
                    }

                    if (object.has("dispatchType"))
                    {
                        myQuestionBean.setDispatch_type(object.getString("dispatchType")); // dispatchType
                    }

                    if (object.has("questionUUID"))
                    {
                        myQuestionBean.setQuestionUUID(object.getString("questionUUID")); // questionUUID
                    }

                    list.add(myQuestionBean);

                }

            }
            else
            {
                return null;
            }

        }
        catch (JSONException e)
        {
            // A parse error ends the loop. Elements already built are still returned, and if none
            // were built the result is null.
            e.printStackTrace();
        }

        if (list != null && list.size() > 0)
        {
            LL.i("________________" + list.toString());
        }
        else
        {
            return null;
        }

        return list;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Requests page 1 again with the current step and reply each time the fragment resumes, so
        // the list is rebuilt rather than a page appended twice.
        pageNo = 1;
        getData();
    }

    private void showProgress()
    {
        // One dialog is created on first use and reused for later tab switches.
        if (customProgressDialog == null)
        {
            customProgressDialog =
                new CustomProgressDialog(getActivity(), "加载中...", R.anim.dialog_expertloading);
        }
        customProgressDialog.show();
    }

    private void closeProgress()
    {
        if (customProgressDialog != null)
        {
            customProgressDialog.dismiss();
        }
    }

}
