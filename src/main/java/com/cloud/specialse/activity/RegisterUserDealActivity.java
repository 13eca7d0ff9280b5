/*
 * Shows the registration agreement layout and closes itself when the backImg view is tapped.
 */
package com.cloud.specialse.activity;

import android.view.View;
import android.widget.TextView;

import com.cloud.specialse.R;

import leaf.mo.extend.base.ExtendActivity;
import leaf.mo.extend.view.annotation.ViewInject;

public class RegisterUserDealActivity extends ExtendActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_register_user_deal;
    }

    @Override
    protected void setupViews() {
        // topLeaf is injected from backImg, and making it visible is this screen's only setup.
        topLeaf.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initialized() {

    }

    @ViewInject(click = "click", id = R.id.backImg)
    private TextView topLeaf;
    public void click(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                defaultFinish();
                break;
        }
    }
}
