/*
 * Shows a list of local image paths, received through the Intent, as swipeable full pages in a
 * ViewPager fed by AdapterLocalBigImageList. The title tracks the current page as position/total,
 * and the right button shows the image count against an optional limit and just triggers the back
 * button. Leaving the page tells LocalBigImageLoadManager to clear its loaded images.
 */
package com.qualevex.msjz.imageselect;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityFrame;

import java.util.List;

/**
 * 本地大图显示页面
 * 
 */

public class ActivityLocalBigImageList extends ActivityFrame {

	private ViewPager viewPager;
	private AdapterLocalBigImageList adapter;

	private List<String> images;
	/**
	 * Read from LIMIT with default 0; 0 or less means no limit and drops the "/limit" part of the
	 * button text.
	 */
	private int limit;

	public static final String IMAGES = "images";
	public static final String LIMIT = "limit";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.player_activity_big_image_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initValues() {
		limit = getIntent().getIntExtra(LIMIT, 0);
		// The extra must hold a serializable List of path strings, and the cast to it is
		// unchecked.
		images = (List<String>) getIntent().getSerializableExtra(IMAGES);
		adapter = new AdapterLocalBigImageList(mActivityFrame, images);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void setValuesForViews() {
		// tvTitle
		tvTitle.setText("1/" + images.size());
		// btnRight
		btnRight.setVisibility(View.VISIBLE);
		// With 3 images and limit 9 the button reads 完成(3/9); the preview in
		// ActivityLocalSmallImageList passes no LIMIT, so there it reads 完成(3).
		if (limit > 0) {
			btnRight.setText("完成(" + images.size() + "/" + limit + ")");
		} else {
			btnRight.setText("完成(" + images.size() + ")");
		}
	}

	@Override
	protected void setListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the first page shows 1/n.
				tvTitle.setText((position + 1) + "/" + images.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Completing reuses the back button's handler instead of setting a result here.
				btnBack.performClick();
			}
		});
	}

	@Override
	protected void initOver() {
	}

	@Override
	protected void setAdapters() {
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除所有图片
		LocalBigImageLoadManager.getInstance().clearAllImage();
	}
}
