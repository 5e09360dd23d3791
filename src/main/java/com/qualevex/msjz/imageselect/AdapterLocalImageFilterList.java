/*
 * Lists image folders as rows, each with a cover thumbnail, a display name, an image count and a
 * mark on the folder currently chosen. It overrides the AdapterBaseList hooks for the layout id,
 * the holder, the view lookup and the value binding, and reads its holder from the inherited
 * field. Folder names that contain "camera" or "screenshot", in any letter case, get fixed labels
 * instead of their own names.
 */
package com.qualevex.msjz.imageselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterBaseList;

import java.util.ArrayList;
import java.util.List;

public class AdapterLocalImageFilterList extends AdapterBaseList<ModelImageFolder> {

    /**
     * getSelectedImages returns this list itself, so callers add and remove paths on it directly.
     */
    private final List<String> mSelectedImages = new ArrayList<>();
    /**
     * Compared by reference when rows are bound, so the mark only appears if this is the same
     * instance held in mItems.
     */
    private ModelImageFolder curFolder;

    public AdapterLocalImageFilterList(List<ModelImageFolder> mItems, Context mContext) {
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
        holder.ivSelected = (ImageView) view.findViewById(R.id.ivSelected);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelImageFolder folder = mItems.get(position);
        // Lower-cased only for matching; for example "DCIM/Camera" becomes "dcim/camera" and
        // matches "camera", while the last branch shows the name unchanged.
        String name = folder.getName().toLowerCase();
        if (name.contains("camera")) {
            holder.tvName.setText("照片");
        } else if (name.contains("screenshot")) {
            holder.tvName.setText("截图");
        } else {
            holder.tvName.setText(folder.getName());
        }
        // The first path may be null, in which case the second one is used; a folder whose only
        // entry is null passes null, which makes the loader show its placeholder. The images list
        // must hold at least one entry.
        if (null == folder.getImages().get(0)) {
            if (folder.getImages().size() > 1) {
                LocalSmallImageLoadManager.getInstance().setImageViewImage(folder.getImages().get(1), holder.ivIcon);
            } else {
                LocalSmallImageLoadManager.getInstance().setImageViewImage(null, holder.ivIcon);
            }
        } else {
            LocalSmallImageLoadManager.getInstance().setImageViewImage(folder.getImages().get(0), holder.ivIcon);
        }
        // The count includes any null entry; for example [null, a.jpg] shows 2.
        holder.tvCount.setText(folder.getImages().size() + "张");
        if (curFolder == folder) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.GONE);
        }
    }

    public List<String> getSelectedImages() {
        return mSelectedImages;
    }

    public ModelImageFolder getCurFolder() {
        return curFolder;
    }

    public void setCurFolder(ModelImageFolder curFolder) {
        this.curFolder = curFolder;
    }

    @Override
    protected int getLayResId() {
        return R.layout.player_item_image_filter_list;
    }

    /**
     * Filled once in initViews and read again in setValuesForViews for each row.
     */
    class MyViewHolder extends ViewHolder {
        ImageView ivIcon, ivSelected;
        TextView tvName, tvCount;
    }

}
