/*
 * Shows image paths in a ViewPager, one full-size page per path, with the bitmap set through
 * RemoteBigImageLoadManager. instantiateItem inflates a page, adds it to the pager and records it
 * in a map keyed by position. destroyItem uses that map to find and remove the page again.
 */
package com.qualevex.msjz.imageselect;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualevex.msjz.R;

import java.util.HashMap;
import java.util.List;

public class AdapterRemoteBigImagePreview extends PagerAdapter {
    private List<String> images;
    private Activity activity;
    /**
     * Pages now attached to the pager, keyed by adapter position; instantiateItem adds entries and
     * destroyItem removes them.
     */
    private HashMap<Integer, View> hashMap;

    public AdapterRemoteBigImagePreview(Activity activity, List<String> images) {
        this.images = images;
        this.activity = activity;
        hashMap=new HashMap<>();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // A position at or beyond the current list size is skipped, so no removal happens for it.
        if (images.size() <= position) {
            return;
        }
        if (hashMap.get(position) != null) {
            ((ViewPager) container).removeView(hashMap.get(position));
            hashMap.remove(position);
        }
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view=LayoutInflater.from(activity).inflate(R.layout.player_pager_big_image,null);
        ImageView imageView=view.findViewById(R.id.ivImage);
        // The view is handed to the loader together with its path.
        RemoteBigImageLoadManager.getInstance().setImageViewImage(images.get(position),imageView);
        ((ViewPager) container).addView(view, 0);
        // Recorded so destroyItem can find this page again by its position alone.
        hashMap.put(position,view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }
}
