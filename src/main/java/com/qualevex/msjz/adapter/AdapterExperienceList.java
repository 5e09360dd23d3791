/*
 * Lists summary items; each row shows the summary text as its title and the item's update time
 * below it, using the experience list layout.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelSummary;

import java.util.List;

/**
 * 阅历适配器
 */
public class AdapterExperienceList extends AdapterBaseList<ModelSummary> {

    public AdapterExperienceList(List<ModelSummary> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        // Runs only for a newly inflated row; recycled rows keep the views cached here through
        // their tag.
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        mViewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        mViewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        // Both views are set for every position, so a recycled row never keeps text from an
        // earlier item.
        mViewHolder.tvTitle.setText(mItems.get(position).getSummary());
        mViewHolder.tvTime.setText(mItems.get(position).getUpdate_time());
    }


    @Override
    protected int getLayResId() {
        return R.layout.item_experience_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
    }

}
