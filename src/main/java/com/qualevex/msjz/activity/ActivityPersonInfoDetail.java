/*
 * Shows one personal-information entry sent by ActivityPersonInfo: its name as the title, its
 * detail text, and, when a head URL is given, a round avatar.
 */
package com.qualevex.msjz.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelPersonInfo;
import com.qualevex.msjz.util.MethodsUtil;

public class ActivityPersonInfoDetail extends ActivityFrame {

    /**
     * These extra keys must match the strings ActivityPersonInfo puts on the Intent.
     */
    public static final String INFO = "info";
    public static final String HEAD = "head";
    private ModelPersonInfo mInfo;
    private TextView tvDetail;
    private ImageView ivHead;
    private String headUrl;

    @Override
    protected void setMyContentView() {

        setContentView(R.layout.activity_person_info_detail);
    }

    @Override
    protected void initValues() {

        // The "info" extra must be present, because setValuesForViews dereferences mInfo without a
        // check.
        mInfo = (ModelPersonInfo) getIntent().getSerializableExtra(INFO);
        headUrl = getIntent().getStringExtra(HEAD);
    }

    @Override
    protected void initViews() {

        tvDetail = (TextView) findViewById(R.id.tvDetail);
        ivHead = (ImageView) findViewById(R.id.ivHead);
    }

    @Override
    protected void setValuesForViews() {

        tvTitle.setText(mInfo.getName());
        tvDetail.setText(mInfo.getDetail());

        // A null or empty URL leaves llHead as the layout defines it, and no image is loaded.
        if (headUrl != null && headUrl.length() > 0) {
            findViewById(R.id.llHead).setVisibility(View.VISIBLE);
            MethodsUtil.setImageViewImageRound(headUrl, ivHead);
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }
}
