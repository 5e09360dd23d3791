/*
 * Binds club items to rows of the square list layout, showing each club's name in the title view.
 * The base adapter calls getViewHolder, then initViews on a new row to cache its title, note and
 * header views in the holder, and setValuesForViews on every row. Both hooks read the holder
 * through the shared field that the base sets just before.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelClub;

import java.util.List;

public class AdapterClubList extends AdapterBaseList<ModelClub> {

    public AdapterClubList(List<ModelClub> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        mViewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        mViewHolder.tvNote = (TextView) v.findViewById(R.id.tvNote);
        mViewHolder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;

        mViewHolder.tvTitle.setText(mItems.get(position).getName());
    }

    @Override
    protected int getLayResId() {
        return R.layout.item_guangchang_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public TextView tvNote;
        public ImageView ivHeader;

    }

}
