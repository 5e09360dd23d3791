/*
 * Shows the home screen, where six image views each open another screen. The knowledge tile opens
 * ActivityYinSi with a ModelWeb title and URL. Three tiles first check AccountManager and go to
 * login when no user info is held. On resume, it sets the main tab's status bar to white.
 */
package com.qualevex.msjz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.qualevex.msjz.R;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

/**
 * 首页
 *
 */

public class ActivityHome extends ActivityFrame {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_home);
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
        findViewById(R.id.ivMjzs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ModelWeb travels in the "web" extra; its URL is ConstantsUtil.URL_BASE
                // followed by a fixed page path.
                ModelWeb web = new ModelWeb();
                web.setTitle("麻将知识");
                web.setUrl(ConstantsUtil.URL_BASE + "/api/msjz/mjzs.html");
                Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
                intent.putExtra("web", web);
                startActivity(intent);
            }
        });
        findViewById(R.id.ivMygl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null user info is treated as signed out; the friend screen opens only when
                // user info exists.
                if( AccountManager.getInstance().getUserInfo() == null ) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                } else {
                    startActivity(new Intent(mActivityFrame, ActivityFriend.class));
                }
            }
        });
        findViewById(R.id.ivJyzj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same login check as the friend tile, here guarding ActivityExperience.
                if( AccountManager.getInstance().getUserInfo() == null ) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                } else {
                    startActivity(new Intent(mActivityFrame, ActivityExperience.class));
                }
            }
        });
        findViewById(R.id.ivLjjz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens without a login check, as does the wish wall below.
                startActivity(new Intent(mActivityFrame, ActivityEdit.class));
            }
        });
        findViewById(R.id.ivSjtj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The early return gives the same result as the if/else form used by the other
                // guarded tiles.
                if( AccountManager.getInstance().getUserInfo() == null ) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                    return;
                }
                startActivity(new Intent(mActivityFrame, ActivityData.class));
            }
        });
        findViewById(R.id.ivWishWall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityWishWall.class));
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // base onResume first repaints llRoot; this then needs ActivityMainTab.mInstance to be
        // non-null, or it throws NullPointerException, and it sets the status bar to white on
        // every resume.
        ActivityMainTab.mInstance.updateStatusBarColor(Color.parseColor("#ffffff"));
    }
}
