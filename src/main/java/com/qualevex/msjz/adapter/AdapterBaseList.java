/*
 * Base for list adapters that bind a list of items to recycled rows. getView creates the
 * subclass's holder and row only when no recycled row is given, stores the holder as the row's
 * tag, and otherwise reads the holder back from the tag. In both cases the shared holder field is
 * set before setValuesForViews runs.
 */
package com.qualevex.msjz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AdapterBaseList<T> extends BaseAdapter {

    protected List<T> mItems;
    protected Context mContext;
    protected ViewHolder holder;

    /**
     * 构造方法
     */
    public AdapterBaseList(List<T> list, Context context) {
        super();

        mContext = context;
        // The list is kept by reference, so later edits to it are what getCount and getItem see;
        // it must be non-null.
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = getViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(getLayResId(), null);

            initViews(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setValuesForViews(convertView, position);

        return convertView;

    }

    protected abstract ViewHolder getViewHolder();

    protected abstract void initViews(View v);

    protected abstract void setValuesForViews(View v, int position);

    protected abstract int getLayResId();

    public class ViewHolder {

    }
}
