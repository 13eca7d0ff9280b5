/*
 * Fetches an invitation code from the server, draws it as a QR code and offers it to the one-key
 * share sheet. bindingData fills info and bp on a worker thread and posts code 1, 3 or -2333.
 * receptionMessage then shows the bitmap and code and sets isWin, which gates the share button.
 * The link is info's target plus "?code=" and the code, used both as the QR content and in the
 * shared text.
 */
package com.cloud.specialse.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.SharedInfo;
import com.google.zxing.WriterException;
import com.zbar.lib.encode.EncodingHandler;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class TextShareActivity extends BaseHandlerActivity {
	private static final int SHARE_WIN = 151;

	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;

	@ViewInject(id = R.id.image)
	private ImageView image;
	@ViewInject(id = R.id.code)
	private TextView code;
	@ViewInject(id = R.id.ll_code)
	private LinearLayout ll_code;
	
	private Bitmap bp;
	private SharedInfo info;
	/**
	 * Set when any code-1 reply arrives, even if the server code was not 100, so showShare still
	 * checks info for null.
	 */
	private boolean isWin = false;

	@Override
	protected int getLayoutID() {
		return R.layout.ashared;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topTitle.setText("");

		topRight.setText("");
		topRight.setVisibility(View.VISIBLE);
		
		// receptionMessage dismisses this spinner when the fetch started in bindingData replies.
		this.showLoadingProgress("正在生成二维码",1);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			this.defaultFinish();
			break;
		case R.id.topRight:
			if (isWin) {
				showShare();
			}
			break;
		default:
			break;
		}
	}

	private void showShare() {
		if (info != null) {
			String url = info.getTarget() + "?code="+info.getCode();
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(info.getTitle());
			oks.setTitleUrl(url);
			oks.setText(info.getContent() + "\n" + url);
			oks.setSite("");
			oks.setSiteUrl("");
			oks.setImagePath(info.getPic());
			oks.show(this);
			// Maps the platform name reported on completion to a numeric type; names other than
			// these four are ignored.
			oks.setOnCompleteCallBack(new OnekeyShare.OnCompleteCallBack() {
				
				@Override
				public void onComplete(String name) {
					LL.d("Share_onComplete_name:"+name);
					if("QZone".equals(name)){
						submitShareWin(1);
					}else if("QQ".equals(name)){
						submitShareWin(2);
					}else if("Wechat".equals(name)){
						submitShareWin(4);
					}else if("WechatMoments".equals(name)){
						submitShareWin(3);
					}
				}
			});
		}
	}
	
	/**
	 * Turns the type back into a platform label and only logs it.
	 */
	private void submitShareWin(int type){
		String str="";
		if(type==1){
			str="QZone";
		}else if(type==2){
			str="QQ";
		}else if(type==3){
			str="Wechat";
		}else if(type==4){
			str="WechatMoments";
		}
		LL.i(""+str);
	}

	@Override
	protected void bindingData() {
		this.startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String json = ((ServersMessage) mMesg).getShardCode();
						// Only server code 100 fills info and the QR bitmap; otherwise code 1 is
						// still posted with both left null, and the code layout is shown empty.
						if(PubUtils.getCode(json)==100){
							info=PubUtils.getShareInfo(json);
							bp=getBitmap();
							// Stores EncodingHandler.path in info.pic; showShare passes
							// info.getPic() to the share sheet as the image path.
							info.pic=EncodingHandler.path;
						}
						msg.what = 1;
					} catch (Exception e) {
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
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			isWin=true;
			if(bp!=null){
				image.setImageBitmap(bp);
			}
			ll_code.setVisibility(View.VISIBLE);
			if(info!=null){
				code.setText(info.getCode());
			}
			break;
		case -2333:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			showShortToast("获取邀请码失败");
			break;
		}
	}

	private Bitmap getBitmap() throws WriterException {
		// The QR side is six sevenths of the screen width, using integer division: a 1080-pixel
		// width gives 1080 / 7 = 154, times 6 = 924 pixels.
		return 	EncodingHandler.createQRCode(this,R.drawable.zx_logo,getWindowManager().getDefaultDisplay().getWidth() / 7 * 6,
					info.getTarget()+"?code="+info.getCode());
	}
}
