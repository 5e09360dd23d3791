/*
 * Builds the friend list rows: each friend's name, note and round header image are written into
 * views that initViews looks up once for each new row.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelFriend;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.List;

/**
 * 好友页面就要，好友列表adapter
 */
public class AdapterFriendList extends AdapterBaseList<ModelFriend> {

    public AdapterFriendList(List<ModelFriend> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        // holder is the MyViewHolder that the base adapter just created through getViewHolder and
        // assigned before this call.
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        mViewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        mViewHolder.tvNote = (TextView) v.findViewById(R.id.tvNote);
        mViewHolder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;

        mViewHolder.tvTitle.setText(mItems.get(position).getName());
        mViewHolder.tvNote.setText(mItems.get(position).getNote());
        // Receives the current friend's header URL and the cached image view at every position, so
        // a recycled row is pointed at this friend's picture rather than the one it showed before.
        MethodsUtil.setImageViewImageRound(mItems.get(position).getHeader_url(), mViewHolder.ivHeader);

    }

    @Override
    protected int getLayResId() {
        return R.layout.item_friend_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
        public TextView tvNote;
        public ImageView ivHeader;

    }

}
