/*
 * Shows the images picked for a report as a grid of square thumbnails with delete buttons. A null
 * entry in the list is drawn as the add-image placeholder without a delete button. Any other entry
 * is a string handed to LocalSmallImageLoadManager to fill the thumbnail. Tapping delete asks the
 * hosting ActivityAddReport to remove that entry, so the context passed in must be that activity.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityAddReport;
import com.qualevex.msjz.imageselect.LocalSmallImageLoadManager;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.List;

public class AdapterSnsAddImageList extends AdapterBaseList<String> {

    /**
     * Computed once when the class loads: the screen width minus 40 density units, split three
     * ways. For example, 1080 px at density 3 gives (1080 - 120) / 3 = 320 px per tile.
     */
    private static int width = (int) ((MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 40) / 3.0f);

    public AdapterSnsAddImageList(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {

        MyViewHolder mViewHolder = (MyViewHolder) holder;
        mViewHolder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewHolder.ivImage.getLayoutParams();
        layoutParams.width = layoutParams.height = width;
        mViewHolder.ivImage.setLayoutParams(layoutParams);
        mViewHolder.ivDel = (ImageView) v.findViewById(R.id.ivDel);
        layoutParams = (FrameLayout.LayoutParams) mViewHolder.ivDel.getLayoutParams();
        // Moves the delete icon near the tile's right edge: with a 320 px tile at density 3, the
        // margin is 320 - 75 = 245 px.
        layoutParams.leftMargin = (int) (width - MethodsUtil.getScreenDensity() * 25);
        mViewHolder.ivDel.setLayoutParams(layoutParams);
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        MyViewHolder mViewHolder = (MyViewHolder) holder;
        if (mItems.get(position) != null) {
            LocalSmallImageLoadManager.getInstance().setImageViewImage(mItems.get(position), mViewHolder.ivImage);
            mViewHolder.ivDel.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivImage.setTag(null);
            mViewHolder.ivImage.setImageResource(R.drawable.bbs_pic_add_selector);
            mViewHolder.ivDel.setVisibility(View.GONE);
        }

        mViewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityAddReport) mContext).deleteImage(mItems.get(position));
            }
        });

    }

    @Override
    protected int getLayResId() {
        return R.layout.player_item_sns_add_image_list;
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivImage;
        ImageView ivDel;
    }

}
