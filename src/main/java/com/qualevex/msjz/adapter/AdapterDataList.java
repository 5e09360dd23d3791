/*
 * Shows records as rows holding a time and a signed money amount. For each position,
 * setValuesForViews hides one section of the row when the record's id is 0, writes the start time,
 * and colors the amount by its sign.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelRecord;

import java.util.List;

/**
 * 数据适配器
 */
public class AdapterDataList extends AdapterBaseList<ModelRecord> {

    public AdapterDataList(List<ModelRecord> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        mViewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
        mViewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
        mViewHolder.linearLayout = v.findViewById(R.id.linearLayout);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        ModelRecord mModel = mItems.get(position);

        // Both branches set visibility explicitly, since a recycled row may still carry the state
        // of the record it showed before.
        if (mModel.getId() == 0) {

            mViewHolder.linearLayout.setVisibility(View.GONE);
        } else {
            mViewHolder.linearLayout.setVisibility(View.VISIBLE);
        }

        mViewHolder.tvTime.setText(mModel.getStart_time());

        // Zero and positive amounts get a leading plus and red text, so 50 becomes "+50" and 0
        // becomes "+0". Negatives such as -30 already carry their minus sign and show as "-30" in
        // green.
        if (mModel.getWin_money() >= 0) {
            mViewHolder.tvMoney.setTextColor(Color.parseColor("#ff0000"));
            mViewHolder.tvMoney.setText("+" + mModel.getWin_money());
        } else if (mModel.getWin_money() < 0) {
            mViewHolder.tvMoney.setTextColor(Color.parseColor("#008800"));
            mViewHolder.tvMoney.setText("" + mModel.getWin_money());
        }
    }

    @Override
    protected int getLayResId() {

        return R.layout.item_data_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTime;
        public TextView tvMoney;
        public View linearLayout;

    }

}
