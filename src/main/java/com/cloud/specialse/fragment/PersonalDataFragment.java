/*
 * Shows a personal-center screen. It fills text and image views with counts, a name and a head
 * image read from the stored sign-in preferences. Each time the fragment resumes, it fetches fresh
 * figures over the network, writes them back into those preferences and redraws. Menu rows open
 * other screens, and the head image opens a reusable full-width photo dialog. Results from the
 * screens opened for a result can send the user to the login screen or close the host activity.
 */
package com.cloud.specialse.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.view.TouchImageView;
import com.cloud.specialse.R;
import com.cloud.specialse.activity.ChangePasswordAcitivity;
import com.cloud.specialse.activity.FeedBackActivity;
import com.cloud.specialse.activity.HelpActivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.activity.MyWealthActivity;
import com.cloud.specialse.activity.PersionDataActivity;
import com.cloud.specialse.activity.SettingActivity;
import com.cloud.specialse.activity.TextShareActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.task.GetPersonTask;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.viewimg.MyNetWorkOmageView;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yeyanxiang.httputil.HttpUtil;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view registered in setOnclick; onClick tells them apart
 * by view id.
 */
public class PersonalDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by the personal-data row and onActivityResult; the change-password case declares its
     * own local of the same name.
     */
    Intent intent;
    private RelativeLayout menu_personalData, menu_setting, menu_help,
            menu_server, menu_feedBack, menu_changePassword,menu_changePassword2;
    private LinearLayout wealthLayout;// 我的财富
    private TextView title;
    private TextView back;

    private MyNetWorkOmageView headImg;
    private TextView expertName;

    private TextView headText;
    private TextView solveCountTextView;
    private TextView funsCount;
    private TextView wealthCountCount;


    /**
     * Set by onAttach from the host's application before onCreateView runs, so getData and the
     * handler can read it on either construction path.
     */
    SignInPreferences userPreferencesInstance;
    /**
     * handleMessage acts only on NETWORKERR and on a what of 1; any other code, including SUCESS
     * and ERR, falls to default and is ignored.
     */
    private static final short NETWORKERR = 0;
    private static final short SUCESS = 2;
    private static final short ERR = 3;

    /**
     * Receives the outcome of getPersonData: either the NETWORKERR message posted there when
     * offline, or the messages GetPersonTask sends, since the task is handed this handler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORKERR:
                    PubUtils.showInfo(getActivity(), "请检查网络连接！");
                    break;
                case 1:
                    // Calls toString on msg.obj, so a message with what 1 must carry a result
                    // object.
                    String result = msg.obj.toString();

                    if (PubUtils.isNotEmptyString(result)) {

                        // Goes on only when the status that PubUtils.ResultJson reads from the
                        // reply equals AnalysisSeversMessages.OK; otherwise nothing is stored and
                        // the screen keeps its old figures.
                        if (PubUtils.ResultJson(result).equals(AnalysisSeversMessages.OK)) {
                            JSONObject jO;
                            try {
                                // The figures sit in a nested "data" object; if it is missing,
                                // JSONException is thrown and caught below, so nothing is redrawn.
                                jO = new JSONObject(result).getJSONObject("data");
                                // A field is stored only when present and non-empty, so an absent
                                // figure keeps its previous stored value. For example, a data
                                // object holding only fansNum "12" updates fans to 12 and leaves
                                // answerNum and earnPoint as they were.
                                if (jO.has("answerNum")
                                        && PubUtils
                                        .isNotEmptyString(jO
                                                .getString("answerNum"))) {
                                    userPreferencesInstance.setResloveNum(jO.getString("answerNum"));
                                }
                                if (jO.has("fansNum")
                                        && PubUtils
                                        .isNotEmptyString(jO
                                                .getString("fansNum"))) {
                                    userPreferencesInstance.setFansNum(jO.getString("fansNum"));
                                }
                                if (jO.has("earnPoint")
                                        && PubUtils
                                        .isNotEmptyString(jO
                                                .getString("earnPoint"))) {
                                    userPreferencesInstance.setEarnPoint(jO.getString("earnPoint"));
                                }
                                // Redraws from the preferences rather than from the reply, so the
                                // screen shows the stored values merged with the new ones.
                                getData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The argument must be the GrowApplication instance, or the cast throws ClassCastException.
     */
    public PersonalDataFragment(Context appContext) {

        userPreferencesInstance = ((GrowApplication) appContext).getUserPreferencesInstance();
    }

    /**
     * Used when the system restores the fragment; onAttach then takes the preferences from the
     * application.
     */
    public PersonalDataFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the preferences again from the host's application, so a fragment restored through
        // the no-argument constructor gets the same object.
        userPreferencesInstance = ((GrowApplication) activity.getApplication()).getUserPreferencesInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout;
        // With no container there is no view to build, and init and setOnclick do not run.
        if (container == null) {
            return null;
        }
        LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        layout = inflater2.inflate(R.layout.fragment_personalcenter, container,
                false);
        // init must come first, because setOnclick registers listeners on the views that init
        // finds.
        init(layout);
        setOnclick();

        return layout;
    }


    @Override
    public void onClick(View v) {
        // Wealth and help start with request code 290 and settings with 0, but onActivityResult
        // reacts only to the result code, so these request codes do not change what happens on
        // return.
        switch (v.getId()) {

            case R.id.menu_headImg://查看大图

                showPhotoDialog(userPreferencesInstance.getHeadImg());

                break;
            case R.id.wealthLayout://跳转我的财富
                Intent intentwealth = new Intent();
                intentwealth.setClass(getActivity(), MyWealthActivity.class);
                startActivityForResult(intentwealth, 290);

                break;
            case R.id.menu_personalData:


                intent = new Intent(getActivity(), PersionDataActivity.class);
                startActivity(intent);

                break;
            case R.id.menu_changePassword: // 密碼


                Intent intent = new Intent(getActivity(),
                        ChangePasswordAcitivity.class);
                startActivity(intent);
                break;
            case R.id.menu_changePassword2:


                Intent intent1 = new Intent(getActivity(),
                        TextShareActivity.class);
                startActivity(intent1);
                break;

            case R.id.menu_feedBack:// 反馈

                Intent intent3 = new Intent(getActivity(),
                        FeedBackActivity.class);
                startActivity(intent3);

                break;

            case R.id.menu_setting: // 設置

                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), SettingActivity.class);
                startActivityForResult(intent2, 0);

                break;

            case R.id.menu_help:// 幫助


                Intent intenthelp = new Intent();
                intenthelp.setClass(getActivity(), HelpActivity.class);
                startActivityForResult(intenthelp, 290);

                break;
            case R.id.menu_server:// 在线客服

                Intent intentService = new Intent();
                intentService.setAction(Intent.ACTION_CALL);
                // ACTION_CALL dials immediately rather than opening the dialer, which requires the
                // CALL_PHONE permission.
                intentService.setData(Uri.parse("tel:400-555-0100"));
                startActivity(intentService);

                break;

            default:
                break;

        }

    }

    /**
     * Copies the stored values into the views. Each count falls back to "0" and the name to a
     * fixed greeting when empty. An empty head image leaves headImg as it was.
     */
    public void getData() {
        if (PubUtils.isNotEmptyString(userPreferencesInstance
                .getResloveNum())) {
            solveCountTextView.setText(userPreferencesInstance.getResloveNum());
        } else {
            solveCountTextView.setText("0");
        }
        if (PubUtils
                .isNotEmptyString(userPreferencesInstance.getFansNum())) {
            funsCount.setText(userPreferencesInstance.getFansNum());
        } else {
            funsCount.setText("0");
        }
        if (PubUtils
                .isNotEmptyString(userPreferencesInstance.getEarnPoint())) {
            wealthCountCount.setText(userPreferencesInstance.getEarnPoint());
        } else {
            wealthCountCount.setText("0");
        }
        if (PubUtils.isNotEmptyString(userPreferencesInstance.getUserName())) {
            expertName.setText(userPreferencesInstance.getUserName());
        } else {
            expertName.setText("尊敬的专家");
        }

        if (PubUtils.isNotEmptyString(userPreferencesInstance.getHeadImg())) {
            // A value starting with "/" is treated as a local file and decoded through
            // ImageTool.suitBitmap with 100 by 100. Any other value goes to the shared image
            // loader with PubUtils.options_h.
            if (userPreferencesInstance.getHeadImg().startsWith("/")) {

                Bitmap bm = ImageTool.suitBitmap(
                        userPreferencesInstance.getHeadImg(), 100, 100);
                headImg.setImageBitmap(bm);
            } else {
                // Initializes the shared loader with the default configuration before each
                // display, so it is set up even if nothing else has done so.
                PubUtils.imageLoader.init(ImageLoaderConfiguration
                        .createDefault(getActivity()));
                PubUtils.imageLoader.displayImage(
                        userPreferencesInstance.getHeadImg(), headImg,
                        PubUtils.options_h);
            }
        }
    }

    /**
     * Looks up every view that onClick, getData and setOnclick use. It must run on the inflated
     * fragment_personalcenter layout, because each cast must match the view type in that layout.
     */
    public void init(View layout) {
        menu_personalData = (RelativeLayout) layout
                .findViewById(R.id.menu_personalData);
        menu_setting = (RelativeLayout) layout.findViewById(R.id.menu_setting);
        menu_help = (RelativeLayout) layout.findViewById(R.id.menu_help);
        menu_server = (RelativeLayout) layout.findViewById(R.id.menu_server);
        menu_feedBack = (RelativeLayout) layout
                .findViewById(R.id.menu_feedBack);
        menu_changePassword = (RelativeLayout) layout
                .findViewById(R.id.menu_changePassword);
        menu_changePassword2 = (RelativeLayout) layout
                .findViewById(R.id.menu_changePassword2);
        headImg = (MyNetWorkOmageView) layout
                .findViewById(R.id.menu_headImg);
        funsCount = (TextView) layout.findViewById(R.id.funsCount);
        solveCountTextView = (TextView) layout.findViewById(R.id.solveCount);
        wealthCountCount = (TextView) layout.findViewById(R.id.wealthCount);
        expertName = (TextView) layout.findViewById(R.id.menu_headText);
        back = (TextView) layout.findViewById(R.id.backImg);
        title = (TextView) layout.findViewById(R.id.headText);
        wealthLayout = (LinearLayout) layout.findViewById(R.id.wealthLayout);

        // The back control is hidden and the title is set to the personal-center heading.
        back.setVisibility(View.GONE);
        title.setText("个人中心");
    }

    public void setOnclick() {
        menu_personalData.setOnClickListener(this);
        menu_setting.setOnClickListener(this);
        menu_help.setOnClickListener(this);
        menu_server.setOnClickListener(this);
        menu_feedBack.setOnClickListener(this);
        menu_changePassword.setOnClickListener(this);
        menu_changePassword2.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
        headImg.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of RESULT_OK from any screen started here, whatever the request code,
        // clears the activity stack through clearAty, opens the login screen and closes the host
        // activity.
        if (Activity.RESULT_OK == resultCode) {

            ((CloudApplication) getActivity().getApplication()).clearAty();
            intent = new Intent(getActivity(), TempLoginActivity.class);
            startActivity(intent);
            getActivity().finish();

        }
        // These checks are separate ifs, not else-ifs, so each result code is tested on its own. A
        // result code of 294 opens the feedback screen, and 305 finishes the host activity.
        if (resultCode == 294) {
            Intent chat = new Intent(getActivity(), FeedBackActivity.class);
            startActivity(chat);

        }
        if (resultCode == 305) {
            getActivity().finish();
        }

    }

    /**
     * Checks connectivity first. When the device is offline, it posts NETWORKERR to the same
     * handler instead of starting GetPersonTask, so the warning appears through the same path as
     * task results.
     */
    private void getPersonData() {

        if (HttpUtil.isNetworkOK(getActivity())) {

            new GetPersonTask(getActivity(), handler).execute();
        } else {

            Message mes = new Message();
            mes.what = NETWORKERR;
            handler.sendMessage(mes);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so figures changed on a screen opened from here show up when the
        // user comes back.
        getPersonData();
    }


    /**
     * Both are built lazily by initDialog on the first photo tap and reused on later taps.
     */
    TouchImageView ivDialog;
    LeafDialog dialog = null;

    /**
     * 查看头像大图
     */
    private void showPhotoDialog(String path) {
        initDialog();
        LL.d("path:" + path);
        // The values "", "null" and "NULL" show the bundled expert icon. Any other path is loaded
        // by Glide, center-cropped, with no placeholder.
        if("".equals(path)||"null".equals(path)||"NULL".equals(path)){
            ivDialog.setImageResource(R.drawable.icon_expert);
        }else{
            Glide.with(getActivity()).load(path).centerCrop()
                    .placeholder(null).crossFade().into(ivDialog);
        }
        // The scale type is set after the load request; the dialog is shown last.
        ivDialog.setScaleType(ImageView.ScaleType.CENTER);
        dialog.show();
    }

    /**
     * Builds the dialog only while dialog is null, so later calls reuse the inflated view and
     * listeners. Tapping the image dismisses the dialog.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new LeafDialog(getActivity());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            View view = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_photo, null);
            ivDialog = (TouchImageView) view.findViewById(R.id.iv_dialog_photo);
            ivDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            CloudApplication appContext = (CloudApplication) getActivity().getApplicationContext();
            // The cast requires the image view's parent in dialog_photo to be a RelativeLayout.
            // The view is made a square as wide as the screen, for example 1080 by 1080 when
            // screenWidth is 1080, and centered vertically.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivDialog.getLayoutParams();
            layoutParams.width = appContext.screenWidth;
            layoutParams.height = appContext.screenWidth;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivDialog.setLayoutParams(layoutParams);
            dialog.setContentView(view);
            // Passes the full screen width and height read from the application.
            dialog.setScreen(appContext.screenWidth, appContext.screenHeight);
        }
    }

}
