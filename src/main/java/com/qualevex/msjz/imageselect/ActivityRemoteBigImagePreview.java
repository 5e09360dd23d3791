/*
 * Shows a list of image strings, passed in the Intent, one per page in an ImageOriginPager fed by
 * AdapterRemoteBigImagePreview, opening at the page given by CUR_INDEX. The title and the exit
 * label both show the current page as position/total, and curIndex follows each page change.
 * Tapping the exit label closes the page, and on destroy RemoteBigImageLoadManager clears its
 * loaded images.
 */
package com.qualevex.msjz.imageselect;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.control.ImageOriginPager;

import java.util.List;

/**
 * 网络图片（大图显示）页面
 */

public class ActivityRemoteBigImagePreview extends ActivityFrame {

	private ImageOriginPager viewPager;
	private TextView tvExit, tvSave;

	private AdapterRemoteBigImagePreview adapter;
	private List<String> images;
	/**
	 * Starts from CUR_INDEX with default 0 and then follows each selected page.
	 */
	private int curIndex;

	public static final String IMAGES = "images";
	public static final String CUR_INDEX = "curIndex";

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.player_activity_big_image_preview);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initValues() {
		// The extra must hold a serializable List of strings, and the cast to it is unchecked.
		images = (List<String>) getIntent().getSerializableExtra(IMAGES);
		adapter = new AdapterRemoteBigImagePreview(mActivityFrame, images);

		curIndex = getIntent().getIntExtra(CUR_INDEX, 0);
	}

	@Override
	protected void initViews() {
		viewPager = (ImageOriginPager) findViewById(R.id.viewPager);
		tvExit = (TextView) findViewById(R.id.tvExit);
		tvSave = (TextView) findViewById(R.id.tvSave);
	}

	@Override
	protected void setValuesForViews() {
		// tvTitle
		tvTitle.setText("1/" + images.size());

		// The exit label doubles as the page counter, e.g. 1/5 with 退出 on the next line.
		tvExit.setText("1/" + images.size() + "\n退出");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the second page shows 2/n.
				tvTitle.setText((position + 1) + "/" + images.size());

				tvExit.setText((position + 1) + "/" + images.size() + "\n退出");

				curIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		tvExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityRemoteBigImagePreview.this.finish();
			}
		});
	}

	@Override
	protected void initOver() {
		// Opens on the page passed in CUR_INDEX.
		viewPager.setCurrentItem(curIndex);
	}

	@Override
	protected void setAdapters() {
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 清除所有图片
		RemoteBigImageLoadManager.getInstance().clearAllImage();
	}
}
