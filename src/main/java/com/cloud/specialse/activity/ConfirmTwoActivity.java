/*
 * Second certification step. It reuses the first step's form check and request, sends only the
 * first two fields, and toasts instead of opening another screen.
 */
package com.cloud.specialse.activity;

import com.cloud.specialse.R;
import com.cloud.specialse.sever.ServersMessage;

/**
 * 认证第二步：职称、证书编号，提交后提示等待审核
 */
public class ConfirmTwoActivity extends ConfirmOneActvitity {

	@Override
	protected int getLayoutID() {
		return R.layout.activity_confirmtwo;
	}

	@Override
	protected String send(ServersMessage m, String[] s) {
		return m.sendInfo2(s[0], s[1]);
	}

	@Override
	protected void done() {
		showShortToast("您已认证完成，请耐心等待结果");
	}
}
