/*
 * Collects a phone number, an SMS verification code and a password typed twice, checks them in a
 * fixed order, and calls the server for the code or the registration on a thread started by
 * startThread. Each worker posts a Message whose what value (SEND_CODE, CODE_ERR, 1, 3 or -2333)
 * selects a branch in receptionMessage, which first closes the loading dialog. A successful code
 * request disables the send button and starts a 60-second TimeClock that enables it again. A
 * registration reply either saves the login and opens the invite-code or a confirmation screen, or
 * shows the server's message. Results coming back from those screens can close this activity with
 * result 262.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.exception.NetCodeGrowException;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseHandlerActivity {
    /**
     * Raw server reply that receptionMessage copies from msg.obj before parsing it.
     */
    String responseStr;
    /**
     * 发送验证码CODE
     */
    protected static final short SEND_CODE = 0x04;
    /**
     * 验证码下发失败
     */
    protected static final short CODE_ERR = 0x12;

    /**
     * Tapping the background goes to click, which only hides the keyboard; the click attribute
     * names that handler for every view below that sets it.
     */
    @ViewInject(click = "click", id = R.id.register_main)
    private LinearLayout main;

    @ViewInject(id = R.id.phoneNum)
    private EditText phoneNumEditText;
    /**
     * Despite its name and id, this field holds the SMS verification code sent with the
     * registration.
     */
    @ViewInject(id = R.id.emailNum)
    private EditText codeEditText;

    /**
     * Button that requests the code; it stays disabled while TimeClock counts down and shows the
     * remaining seconds.
     */
    @ViewInject(click = "click", id = R.id.sendMessage)
    private TextView sendMessage;

    @ViewInject(id = R.id.passwrod)
    private EditText passwrodEditText;
    @ViewInject(id = R.id.password2)
    private EditText password2EditText;

    @ViewInject(click = "click", id = R.id.register_next)
    private LinearLayout registerNext;

    /**
     * Registration is sent only while this agreement box is checked.
     */
    @ViewInject(id = R.id.check_tiaokuan)
    private CheckBox cbTiaokuan;
    @ViewInject(click = "click", id = R.id.txt_tiaokuan)
    private TextView tvTiaokuan;

    /**
     * Trimmed form values captured on each register tap; username is also set by sendMessageCode
     * and then read by the worker thread in sendCode.
     */
    private String username, password, passwordAgain;

    /**
     * Created in initialized and cancelled in onDestroy.
     */
    private TimeClock time;

    SignInPreferences userPreferencesInstance;

    /**
     * Optional values from the launching intent, passed unchanged to sendRegister; each stays
     * empty when its extra is absent.
     */
    private String userId = "", account_type = "";

    @Override
    protected int getLayoutID() {
        return R.layout.activity_register;
    }

    @ViewInject(id = R.id.headText)
    TextView headText;

    @Override
    protected void setupViews() {
    }

    @Override
    protected void bindingData() {
    }

    @Override
    protected void initialized() {

        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }

        if (getIntent().hasExtra("account_type")) {
            account_type = getIntent().getStringExtra("account_type");
        }
        headText.setText("");
        // 60000 ms in total with a 1000 ms interval gives one onTick per second, so the button
        // counts down from about 60 to 0 before onFinish runs.
        time = new TimeClock(60000, 1000);// 构造CountDownTimer对象
        // The cast requires appContext to be the GrowApplication instance; the same preferences
        // object receives every save made on this screen.
        userPreferencesInstance = ((GrowApplication) appContext)
                .getUserPreferencesInstance();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void click(View v) {
        switch (v.getId()) {

            case R.id.register_main:
                /* 关闭键盘 */
                ViewTool.closeSoftInput(RegisterActivity.this);
                break;
            // 发送验证码
            case R.id.sendMessage:
                /* 关闭键盘 */
                ViewTool.closeSoftInput(RegisterActivity.this);
                // sendMessageCode reads and checks the phone number itself, so a tap with an empty
                // field only shows a toast.
                sendMessageCode();
                break;
            case R.id.txt_tiaokuan:
                startActivity(RegisterUserDealActivity.class);
                break;
            case R.id.register_next:
                /* 关闭键盘 */
                ViewTool.closeSoftInput(RegisterActivity.this);
                // Values are trimmed before any check, so a password padded with spaces is
                // measured and compared without them.
                username = phoneNumEditText.getText().toString().trim();
                password = passwrodEditText.getText().toString().trim();
                passwordAgain = password2EditText.getText().toString().trim();
                // The first failing check shows its toast and leaves through break: empty fields,
                // phone format, password length, matching passwords, code present, then agreement
                // accepted.
                if (PubUtils.isNullRegister(username, password, passwordAgain)) {
                    PubUtils.toastShowLong(getApplicationContext(),
                            "");
                    break;
                }
                if (!PubUtils.isMobil(username)) {
                    PubUtils.toastShowLong(getApplicationContext(),
                            "请输入正确的手机号");
                    break;
                }
                /* 密码长度校验 */
                if (password.length() < 6 || password.length() > 16) {
                    // The bounds are inclusive: a 6- or 16-character password passes, while 5 or
                    // 17 characters ends up here.
                    PubUtils.toastShowLong(getApplicationContext(),
                            "请输入6到16位的有效密码");
                    break;
                }
                /* 两次密码校验 */
                if (!password.equals(passwordAgain)) {
                    PubUtils.toastShowLong(getApplicationContext(),
                            "两次的密码输入不一致");
                    break;
                }
                if (codeEditText.getText().toString().trim() == null
                        || "".equals(codeEditText.getText().toString().trim())) {
                    PubUtils.toastShowLong(getApplicationContext(),
                            "");
                    break;
                }
                // 如果已勾选协议，跳转注册方法
                if (cbTiaokuan.isChecked()) {
                    // The code is read from its field again here; username and password are the
                    // trimmed values stored above.
                    register(username, password, codeEditText.getText()
                            .toString().trim());
                } else {
                    showShortToast("请阅读协议,并同意!");
                }
                break;
        }
    }

    /**
     * 方法描述：注册手机发送验证码
     */
    @SuppressWarnings("LeafReadSharedPreferencesOnMainUIThread")
    public void sendMessageCode() {
        // Stored in the field rather than a local because sendCode's worker reads username after
        // this method has returned.
        username = phoneNumEditText.getText().toString().trim();
        if ("".equals(username) || username == null) {
            PubUtils.toastShowLong(getApplicationContext(), "请输入手机号");
        } else if (PubUtils.isMobil(username)) {
            sendCode();
        } else {
            PubUtils.toastShowLong(getApplicationContext(), "请输入正确的手机号");
        }
    }

    @Override
    protected void receptionMessage(Message msg) {
        // Called for each message the workers send through uIHandler; the dialog is closed before
        // any branch runs.
        dismissLoadingProgress();
        switch (msg.what) {
            // 请稍后重试
            case -2333:
                responseStr = (String) msg.obj;
                showShortToast("");
                break;
            // 注册结果
            case 1:
                responseStr = (String) msg.obj;
                // The result code picks the branch: AnalysisSeversMessages.OK is a new account,
                // "300" is an account that must resume verification, and anything else carries an
                // error text under data.msg.
                if (PubUtils.ResultJson(responseStr).equals(AnalysisSeversMessages.OK)) {// 注册成功
                    UserInfo userinfo = PubUtils
                            .ResultJsonRegisterInfo(responseStr);
                    // The login is saved first, so it is already stored when the next screen
                    // starts.
                    userPreferencesInstance.saveLogin(userinfo);
                    String profession = PubUtils.getProfessions(responseStr);
                    userPreferencesInstance.setProfession(profession);

                    Intent intent = new Intent(RegisterActivity.this,
                            InviteCodeActivity.class);
                    // This activity stays open; request code 261 brings the child's result back to
                    // onActivityResult, where 275 or 278 closes it.
                    startActivityForResult(intent, 261);
                } else if (PubUtils.ResultJson(responseStr).equals("300")) {// 按认证步骤跳转
                    UserInfo userinfo = PubUtils
                            .ResultJsonRegisterInfo(responseStr);
                    userPreferencesInstance.saveLogin(userinfo);
                    // Only the text before the first comma is used, e.g. "1,0" gives step "1".
                    String step = PubUtils.JsonStepAndStatus(responseStr)
                            .split(",")[0];
                    // Steps 0 and 1 open the matching confirmation screen and finish this one, and
                    // step 11 only toasts and finishes; any other step leaves this screen open
                    // with the login already saved.
                    if ("0".equals(step)) {
                        startActivityForResult(ConfirmOneActvitity.class, 261);
                        defaultFinish();
                    } else if ("1".equals(step)) {
                        Intent intent = new Intent(RegisterActivity.this, ConfirmTwoActivity.class);
                        intent.putExtra("isFromRegister", true);
                        startActivityForResult(intent, 261);
                        defaultFinish();
                    } else if ("11".equals(step)) {
                        showShortToast("您的账户已认证，请您等待审核结果");
                        defaultFinish();
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(responseStr);
                        JSONObject jsonObject = jo
                                .getJSONObject("data");
                        String msgStr = jsonObject
                                .getString("msg");
                        // An empty server message is replaced by a fallback network text.
                        if ("".equals(msgStr))
                            msgStr = "当前网络异常，请稍侯再试";
                        showShortToast(msgStr);
                    } catch (JSONException e) {
                        // Reached when the reply is not JSON or has no data object or no msg key.
                        showShortToast("");
                    }
                }
                break;
            // 服务器发生错误.
            case 2:
                responseStr = (String) msg.obj;
                showShortToast("");
                break;
            // 未知状况
            case 3:
                showShortToast("");
                break;
            // 验证码发送
            case SEND_CODE:
                // A request that reached the server posts SEND_CODE with its reply; only an OK
                // result code starts the countdown, and any other result is reported as an already
                // registered number.
                if (PubUtils.ResultJson(msg.obj.toString()).equals(AnalysisSeversMessages.OK)) {
                    sendMessage.setClickable(false);
                    time.start();
                    showShortToast("验证码已下发");
                } else {
                    showShortToast("该账号已被注册");
                }
                break;
            // Posted by sendCode when the request threw something other than NetCodeGrowException.
            case CODE_ERR:
                showShortToast("验证码下发失败");
                break;
        }
    }

    /**
     * 倒计时
     */
    public class TimeClock extends CountDownTimer {
        public TimeClock(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendMessage.setText("");
            sendMessage.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendMessage.setClickable(false);
            // Whole seconds left, truncated: 45600 ms shows "45".
            sendMessage.setText((millisUntilFinished / 1000) + "");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks no longer change sendMessage once the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 方法描述：注册
     */
    public void register(final String username, final String password,
                         final String code) {
        showLoadingProgress("正在注册，请稍后", 1);
        startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // mMesg and strErr are inherited fields; a null server instance is reported as
                // -2333.
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // The call blocks this worker and returns the raw reply, which
                        // receptionMessage parses under what 1.
                        msg.obj = ((ServersMessage) mMesg).sendRegister(
                                username, password, code, userId, account_type);
                        msg.what = 1;
                    } catch (NetCodeGrowException e) {
                        // Both kinds of failure post 3; a NetCodeGrowException keeps its own
                        // strErr, while any other failure sets strErr to the empty string.
                        strErr = e.strErr;
                        msg.what = 3;
                        ERR.printStackTrace(e);
                    } catch (Exception e) {
                        strErr = "";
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

    /**
     * 方法描述：发送验证码
     */
    public void sendCode() {
        showLoadingProgress("正在发送验证码", 1);
        startThread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // Reads the username field that sendMessageCode wrote just before this
                        // thread started.
                        msg.obj = ((ServersMessage) mMesg).sendCode(username);
                        msg.what = SEND_CODE;
                    } catch (NetCodeGrowException e) {
                        strErr = e.strErr;
                        // A NetCodeGrowException posts 3 while any other failure posts CODE_ERR,
                        // so the two show different toasts.
                        msg.what = 3;
                        ERR.printStackTrace(e);
                    } catch (Exception e) {
                        strErr = "验证码发送失败！";
                        msg.what = CODE_ERR;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Either of these result codes from a child closes this screen and reports 262 to this
        // activity's own caller.
        if (resultCode == 275) {
            setResult(262);
            defaultFinish();
        }
        if (resultCode == 278) {
            setResult(262);
            defaultFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 方法描述：关闭键盘并返回
     */
    public void back(View v) {
        ViewTool.closeSoftInput(RegisterActivity.this);
        // The caller receives result 263 when the user leaves through back.
        setResult(263);
        defaultFinish();
    }
}
