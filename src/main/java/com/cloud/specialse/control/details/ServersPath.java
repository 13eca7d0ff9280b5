/*
 * Holds the server request addresses as string constants, each made by appending a relative path
 * to the private base FIRST. Because FIRST and every suffix are literals, each concatenation is a
 * compile-time constant, so the values are fixed when the class compiles and the order of the
 * fields does not matter. The class has no methods or state, and callers read the public fields
 * directly. The grab and chat-result addresses have the same value and end in a slash, and three
 * addresses carry the PLACEHOLDER segment.
 */
package com.cloud.specialse.control.details;

/**
 * 服务器访问地址
 */
public class ServersPath
{

    /**
     * The same text appears as a path segment in TEST_QUESTION_STEP_PATH, TEST_CHAT_PATH and
     * SUBMIT_CANCEL_CHAT. Replacing this token in one of those strings with a value, for example
     * an id 42, turns question/PLACEHOLDER/step into question/42/step.
     */
    public static final String PLACEHOLDER = "PLACEHOLDER";

    /**
     * 请求链接的第一段
     */
    private static final String FIRST = "https://app.expert-platform.example/v1/";

    /**
     * Like every address below, this is FIRST followed by a relative path with no leading slash.
     * FIRST supplies the separating slash, so a new constant written as FIRST + "expert/x" gets
     * exactly one slash between base and path.
     */
    public static final String TPLOGIN_PATH = FIRST + "expert/tp_login";                // 登录地址

    /**
     * 专家注册地址
     */
    public static final String TEST_SEND_REGISTER_PATH = FIRST + "expert/register";

    /**
     * 验证码获取地址
     */
    public static final String TEST_SEND_REGISTER_CODE_PATH = FIRST + "farmer/sendCode";

    /**
     * 专家登录地址
     */
    public static final String TEST_LOGIN_PATH = FIRST + "expert/login";

    /**
     * 忘记密码地址
     */
    public static final String TEST_SEND_FINDPASSWORD_PATH = FIRST + "expert/forgetPassword";

    /**
     * 修改密码地址
     */
    public static final String TEST_SEND_CHANGEPASSWORD_PATH = FIRST + "expert/changePassWord";

    /**
     * 确认头像上传地址
     */
    public static final String TEST_SEND_CONFIRMHEAD_PATH = FIRST + "expert/headImgUpload";

    /**
     * 确认身份证照片地址
     */
    public static final String TEST_SEND_IDENTITYCARDIMGUPLOAD_PATH = FIRST + "expert/identityCardImgUpload";

    /**
     * 确认证书照片地址
     */
    public static final String TEST_SEND_CONFIRMINFO_PATH = FIRST + "expert/certificate";

    /**
     * 第三方注册地址
     */
    public static final String CODEREGISTER_PATH = FIRST + "expert/codeRegister";

    /**
     * 第三方绑定手机地址
     */
    public static final String BIND_PATH = FIRST + "expert/tp_bind";

    /**
     * 专家认证同意拒绝地址
     */
    public static final String TEST_SEND_EXPERTASSESS_PATH = FIRST + "expert/expertAssess";

    /**
     * 专家特长选择地址
     */
    public static final String TEST_SEND_CONFIRSPECIAL_PATH = FIRST + "expert/updateExpertSpecie";

    /**
     * 专家问题分类选择
     */
    public static final String TEST_SEND_CONFIRMQUESTION_PATH = FIRST + "expert/updateQuestionType";

    /**
     * 版本更新地址
     */
    public static final String GETVERSION_PATH = FIRST + "update";

    /**
     * 评审时抢题地址
     */
    public static final String TEST_SUBMIT_GRAB_PATH = FIRST + "question/";

    /**
     * 评审开始评审
     */
    public static final String TEST_AFFIRMATIVE_NEGATIVE = FIRST + "expert/comment/do";

    /**
     * 提交问题评审的结果
     */
    public static final String TEST_QUESTION_CHAT_PATH = FIRST + "question/";

    /**
     * 参与评审地址
     */
    public static final String TEST_REVIEW_LIST = FIRST + "expert/comment/chose";

    /**
     * 在线状态
     */
    public static final String TEST_SUBMIT_ANSWER_STATE_PATH = FIRST + "expert/openOrClose";

    /**
     * 专家取消和接单页面地址
     */
    public static final String TEST_QUESTION_STEP_PATH = FIRST + "question/PLACEHOLDER/step";

    /**
     * 专家聊天页面地址
     */
    public static final String TEST_CHAT_PATH = FIRST + "question/PLACEHOLDER/speak";

    /**
     * 专家问题取消页面地址
     */
    public static final String SUBMIT_CANCEL_CHAT = FIRST + "talk/PLACEHOLDER/cancel";

    /**
     * 专家回答问题页
     */
    public static final String MYQUESTION_PATH = FIRST + "expert/answerQuestion";

    /**
     * 专家分享链接
     */
    public static final String SHARE_COED = FIRST + "share/code";

    /**
     * 专家个人信息提交
     */
    public static final String UPDATEEXPERT_PATH = FIRST + "expert/update";

    /**
     * 专家在线时长提交接口
     */
    public static final String SUBMIT_ANSWER_TIME_PATH = FIRST + "expert/onlineTime";

    /**
     * 专家在线签到
     */
    public static final String TEST_SIGN_IN_PATH = FIRST + "sign/expert";

    /**
     * 专家意见反馈
     */
    public static final String TEST_SEND_FEEDBACK_PATH = FIRST + "expert/feedback";

    /**
     * 退出账号
     */
    public static final String SUBMIT_LOGINOUT_PATH = FIRST + "expert/loginout";

    /**
     * 专家点评的接口
     */
    public static final String TEST_SEND_ASSESSEXPERT_PATH = FIRST + "expert/assessExpert";

    /**
     * 动态数据
     */
    public static final String DYNAMIC_PATH = FIRST + "expert/dynamic";

    /**
     * 积分明细
     */
    public static final String POINTDETAIL_PATH = FIRST + "expert/pointDetail";

    /**
     * 切换公司问题列表获取
     */
    public static final String TEST_SEND_GETQUESTIONCOMMENT_PATH = FIRST + "question/getQuestionComment";
}
