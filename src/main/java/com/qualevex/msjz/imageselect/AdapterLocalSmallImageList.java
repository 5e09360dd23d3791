/*
 * Shows image paths as a grid of square thumbnails, in which two fixed marker strings stand for
 * action tiles with their own icons rather than image files. Each real image gets a state badge
 * that shows whether its path is in the selected list. Callers change that list through
 * getSelectedImages, and thumbnails load through LocalSmallImageLoadManager.
 */
package com.qualevex.msjz.imageselect;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterBaseList;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterLocalSmallImageList extends AdapterBaseList<String> {

    /**
     * Paths matched with contains, which compares by equals; getSelectedImages returns this same
     * list.
     */
    private List<String> mSelectedImages = new ArrayList<>();


    public AdapterLocalSmallImageList(List<String> mItems, Context mContext) {
        super(mItems, mContext);
    }


    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        holder.tvState=view.findViewById(R.id.tvState);
        // The cast requires the icon's parent in the item layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) holder.ivIcon.getLayoutParams();
        // Screen width less 10 dp, split into three columns; for example 1080 px at density 3
        // gives (1080 − 30) / 3 = 350 px.
        layoutParams.height=(int)(MethodsUtil.getScreenWidth()-10*MethodsUtil.getScreenDensity())/3;
        // Width equal to height keeps each cell square.
        layoutParams.width=layoutParams.height;
        holder.ivIcon.setLayoutParams(layoutParams);

    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        String path = mItems.get(position);
        // Marker entries are matched by exact string equality against the two fixed labels.
        if (path.equals("拍照")) {
            holder.ivIcon.setImageResource(R.drawable.icon_take_pic);
            // Clearing the tag makes a load still pending for the path this reused view showed
            // before fail the loader's tag check, so it cannot overwrite the icon.
            holder.ivIcon.setTag(null);
            holder.tvState.setVisibility(View.GONE);
        } else if (path.equals("查看图库")) {
            holder.ivIcon.setImageResource(R.drawable.icon_view_image_library);
            holder.ivIcon.setTag(null);
            holder.tvState.setVisibility(View.GONE);
        } else {
            holder.tvState.setVisibility(View.VISIBLE);
            LocalSmallImageLoadManager.getInstance().setImageViewImage(path, holder.ivIcon);
        }
        // Only real images get a badge; the marker tiles hid it above.
        if (!path.equals("拍照") && !path.equals("查看图库")) {
            // A linear scan of the selected list runs for each bound row.
            if (mSelectedImages.contains(mItems.get(position))) {
                holder.tvState.setBackgroundResource(R.drawable.icon_selected);
            } else {
                holder.tvState.setBackgroundResource(R.drawable.icon_unselected);
            }
        }

    }

    public List<String> getSelectedImages() {
        return mSelectedImages;
    }

    @Override
    protected int getLayResId() {
        return R.layout.player_item_image_list;
    }


    /**
     * Filled once in initViews and read again in setValuesForViews.
     */
    class MyViewHolder extends ViewHolder {
        ImageView ivIcon;
        TextView tvState;
    }


}
