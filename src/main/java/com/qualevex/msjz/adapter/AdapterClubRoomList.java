/*
 * Binds club room items to rows of the same square list layout used for clubs, caching the title,
 * note and header views when a row is created. Only the title is filled per position, with the
 * room's name.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelClubRoom;

import java.util.List;

public class AdapterClubRoomList extends AdapterBaseList<ModelClubRoom> {

    public AdapterClubRoomList(List<ModelClubRoom> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        // The cast works because getViewHolder returns a MyViewHolder and the base stores it in
        // holder before calling this.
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
