/*
 * Handles launches from another app: it shows the loading layout, starts an online config update,
 * calls GlobalManager.getInstance, then finishes immediately, with every other setup hook left
 * empty.
 */
package com.qualevex.msjz.activity;

import com.qualevex.msjz.R;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.OnlineConfigManager;

/**
 * 第三方应用启动
 *
 */

public class ActivityFromOutAppStart extends ActivityFrame {


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setValuesForViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        OnlineConfigManager.getInstance().updateOnlineConfig();
        GlobalManager.getInstance();
        finish();
    }
}
