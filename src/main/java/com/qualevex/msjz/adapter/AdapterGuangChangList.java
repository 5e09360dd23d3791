/*
 * Fills the function list of the square page with one row per function, showing only the
 * function's name. Rows use the reader variant of the square row layout.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelFunction;

import java.util.List;

/**
 * 广场页面功能adapter
 */
public class AdapterGuangChangList extends AdapterBaseList<ModelFunction> {

    public AdapterGuangChangList(List<ModelFunction> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        // Only the title view is looked up and cached, since it is the single view that
        // setValuesForViews writes.
        mViewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;

        mViewHolder.tvTitle.setText(mItems.get(position).getName());

    }

    @Override
    protected int getLayResId() {
        return R.layout.item_guangchang_list_reader;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }

}
