/*
 * Shows the review screen. Two buttons open AgreeQuestionActivity with a suggest extra of "0" or
 * "1", one opens ReviewActivity, and the start button runs GetStartReviewTask with this fragment's
 * handler. The start button stays unclickable from the click until the handler's next message, so
 * taps are ignored until a reply arrives. Message 1 opens StartedReviewActivity for a result,
 * message 2 shows the empty-content dialog, and a result code of 1 from an activity started for a
 * result shows the same dialog.
 */
package com.cloud.specialse.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.TextView;

import com.cloud.specialse.R;
import com.cloud.specialse.activity.AgreeQuestionActivity;
import com.cloud.specialse.activity.ReviewActivity;
import com.cloud.specialse.activity.StartedReviewActivity;
import com.cloud.specialse.task.GetStartReviewTask;
import com.cloud.specialse.utils.PubUtils;
import com.yeyanxiang.httputil.HttpUtil;

public class MyReviewFragment extends Fragment implements OnClickListener
{
    private View view;

    private TextView back;

    private TextView title;

    private Button btn_agree;

    private Button btn_query;

    private Button btn_review;

    private Button btn_startreview;

    private Dialog dialog;

    /**
     * getReviewData posts this code itself when no network is found; codes 1 and 2 come from the
     * task that is given this handler.
     */
    private static final short NETWORKERR = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null)
        {
            return null;
        }

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mInflater.inflate(R.layout.fragment_myreview, container, false);

        initWidget();
        initData();

        return view;
    }

    /**
     * 控件初始化
     */
    private void initWidget()
    {
        // The four ids must exist in fragment_myreview; otherwise findViewById returns null and
        // the listener calls below fail.
        btn_agree = (Button)view.findViewById(R.id.btn_agree);
        btn_query = (Button)view.findViewById(R.id.btn_query);
        btn_review = (Button)view.findViewById(R.id.btn_review);
        btn_startreview = (Button)view.findViewById(R.id.start_review);

        back = (TextView)view.findViewById(R.id.backImg);
        title = (TextView)view.findViewById(R.id.headText);

        back.setVisibility(View.GONE);
        title.setText("我的点评");
        btn_agree.setOnClickListener(this);
        btn_query.setOnClickListener(this);
        btn_review.setOnClickListener(this);
        btn_startreview.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initData()
    {

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_agree:
                Intent intent = new Intent(getActivity(), AgreeQuestionActivity.class);
                // The agree and query buttons open the same activity and differ only in the
                // suggest extra, "0" here and "1" below.
                intent.putExtra("suggest", "0");
                startActivity(intent);
                break;
            case R.id.btn_query:
                Intent intentquery = new Intent(getActivity(), AgreeQuestionActivity.class);
                intentquery.putExtra("suggest", "1");
                startActivity(intentquery);
                break;
            case R.id.btn_review:
                Intent intentreview = new Intent(getActivity(), ReviewActivity.class);
                startActivity(intentreview);
                break;

            case R.id.start_review:
                // The button is disabled before the request, and handleMessage re-enables it
                // whatever the outcome, including the no-network case.
                btn_startreview.setClickable(false);
                getReviewData();

                break;

        }
    }

    public Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            btn_startreview.setClickable(true);
            switch (msg.what)
            {
                case NETWORKERR:
                    PubUtils.showInfo(getActivity(), "请检查网络连接！");
                    break;
                case 1:
                    Intent intentstart = new Intent(getActivity(), StartedReviewActivity.class);
                    startActivityForResult(intentstart, 1);
                    break;
                case 2:
                    showDialog();
                    break;
            }
        }
    };

    private void getReviewData()
    {
        if (HttpUtil.isNetworkOK(getActivity()))
        {

            new GetStartReviewTask(getActivity(), handler).execute();
        }
        else
        {
            Message mes = new Message();
            mes.what = NETWORKERR;
            handler.sendMessage(mes);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only resultCode 1 shows the dialog. requestCode is not checked, so any activity started
        // for a result from this fragment that returns 1 triggers it.
        if (1 == resultCode) // 已评审完成弹出界面
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        // Each call inflates a new layout and stores a new dialog in the dialog field. The sure
        // button dismisses whichever dialog the field holds when it is tapped.
        View viewDl =
            LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_contentempty, null);

        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        // The content view is set after show because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.getWindow().setContentView(viewDl);
        Button btnSend =
            (Button)viewDl
                .findViewById(R.id.dialog_empty_sure);

        btnSend.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }
}
