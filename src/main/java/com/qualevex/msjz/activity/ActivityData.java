/*
 * Shows game records for a chosen date range as a list with three header rows: the date pickers
 * and query button, a win/loss line chart, and a summary text. The range defaults to the last six
 * months. requestDatas sends both dates as yyyy-MM-dd strings; on success it fills the summary,
 * rebuilds mItems and draws the chart when there are two or more records. mItems is shared with
 * AdapterDataList, so each change to it is followed by notifyDataSetChanged. Tapping a row opens
 * ActivityDetail for a result, and a RESULT_OK return clears and reloads the list.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterDataList;
import com.qualevex.msjz.asynctask.HttpGetPlayRecordList;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.DateTimePickerDialog;
import com.qualevex.msjz.control.DateTimePickerDialog.OnDateTimeSetListener;
import com.qualevex.msjz.control.LoadMoreListView;
import com.qualevex.msjz.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.qualevex.msjz.model.ModelRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityData extends ActivityFrame
{
	/**
	 * Request code for the detail screen; onActivityResult matches it to reload after that screen
	 * reports RESULT_OK.
	 */
	public static final int CODE_VIEW_DETAIL = 17;
	/**
	 * Query bounds; the picker callbacks replace these objects rather than mutate them, and
	 * requestDatas formats them at call time.
	 */
	private Calendar startTime;
	private Calendar endTime;
	
	private LoadMoreListView listView;
	
	/**
	 * Owned here and handed to the adapter, which reads this same list, so clear and add must be
	 * followed by notifyDataSetChanged; a record with id 0 marks the no-data placeholder.
	 */
	private List<ModelRecord> mItems;
	private AdapterDataList adapter;
	
	private TextView tvStartDate;
	private TextView tvEndDate;
	private Button btnQuery;
	
	private TextView tvSummary;
	private LineChart lineChart;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.activity_data);
	}

	@Override
	protected void initValues()
	{
		mItems = new ArrayList<ModelRecord>();
		adapter = new AdapterDataList(mItems, mActivityFrame);
		
		endTime = Calendar.getInstance();
		startTime = Calendar.getInstance();
		// The start defaults to six months before the current moment, and the end is the current
		// moment.
		startTime.add(Calendar.MONTH, -6);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView)findViewById(R.id.listView);
		
		// Headers are added in a fixed order (filters, chart, summary), which is why the click
		// handler subtracts 3 from the list position.
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_data_header, null);
		listView.addHeaderView(headerView);
		
		tvStartDate = (TextView) headerView.findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) headerView.findViewById(R.id.tvEndDate);
		btnQuery = (Button) headerView.findViewById(R.id.btnQuery);
		
		View headerViewChart = LayoutInflater.from(this).inflate(R.layout.view_data_header_2, null);
		listView.addHeaderView(headerViewChart);
		
		lineChart = (LineChart)headerViewChart.findViewById(R.id.lineChart);
		
		View headerView1 = LayoutInflater.from(this).inflate(R.layout.view_data_header_1, null);
		listView.addHeaderView(headerView1);
		
		tvSummary = (TextView)headerView1.findViewById(R.id.tvSummary);
	    
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("数据统计");
		
		// Same yyyy-MM-dd pattern that requestDatas sends, so the labels match the query.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		tvStartDate.setText(simpleDateFormat.format(startTime.getTime()));
		tvEndDate.setText(simpleDateFormat.format(endTime.getTime()));
	}

	@Override
	protected void setListeners()
	{
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 减去三个头部视图
				int position = arg2 - 3;
				// Negative positions are header taps and positions at or past the size are footer
				// taps, so both are ignored; for example arg2 3 gives position 0, the first
				// record.
				if(position < mItems.size() && position >= 0){
					ModelRecord item = mItems.get(position);
					// Id 0 is the placeholder added when a query returns nothing, so there is no
					// detail to open.
					if(item.getId() == 0){
						//没有数据
						return;
					}else{
						Intent intent = new Intent(mActivityFrame, ActivityDetail.class);
						intent.putExtra(ActivityDetail.RECORD, item);
						startActivityForResult(intent, CODE_VIEW_DETAIL);
					}
				}
			}
			
		});
		
		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void doLoadData() {
				// Re-issues the query for the whole range; the success handler clears mItems
				// first, so the rows are replaced rather than appended.
				requestDatas();
			}
		});
		
		findViewById(R.id.tvStartDate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DateTimePickerDialog.show(mActivityFrame, startTime, "选择开始日期", true, new OnDateTimeSetListener() {
					
					@Override
					public void onDateTimeSet(Calendar time) {
						// Only the label changes here; the new range is used on the next query.
						startTime = time;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						tvStartDate.setText(simpleDateFormat.format(startTime.getTime()));
					}
				});
			}
		});
		
		findViewById(R.id.tvEndDate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialog.show(mActivityFrame, endTime, "选择结束日期", true, new OnDateTimeSetListener() {
					
					@Override
					public void onDateTimeSet(Calendar time) {
						endTime = time;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						tvEndDate.setText(simpleDateFormat.format(endTime.getTime()));
					}
				});
			}
		});
		
		btnQuery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing before the request removes stale rows while the loading indicator
				// shows.
				mItems.clear();
				adapter.notifyDataSetChanged();
				requestDatas();
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver()
	{
		// The first load uses the default six-month range.
		requestDatas();
	}
	
	private void requestDatas(){
		// Puts the list's empty view into its loading state until a response arrives.
		listView.setEmptyViewPbLoading();
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String start = simpleDateFormat.format(startTime.getTime());
		String end = simpleDateFormat.format(endTime.getTime());
		HttpGetPlayRecordList.runTask(start, end, new OnHttpRequestListener<List<ModelRecord>>() {

			@Override
			public void responseSuccess(List<ModelRecord> results,
					HttpRequestBaseTask<List<ModelRecord>> task) {
				HttpGetPlayRecordList httpTask = (HttpGetPlayRecordList)task;
				//显示日期段内记录统计信息
				tvSummary.setText(httpTask.getSummary());
				
				listView.setVisibility(View.VISIBLE);
				// The load-more footer is shown only when the result count reaches 10000;
				// otherwise it is removed.
				if(results.size() >= 10000)
				{
					listView.addFooterLoadMore();
				}
				else
				{
					listView.removeFooterLoadMore();
				}
				
				dismissProgressDialog();
				
				mItems.clear();
				// An empty result gets one placeholder row with id 0. The chart is hidden for zero
				// or one record because setupLineChart is only called with at least two points.
				if(results.size() == 0){
					//没有任何数据
					ModelRecord item = new ModelRecord();
					mItems.add(item);
					lineChart.setVisibility(View.GONE);
				}else if(results.size() == 1){
					lineChart.setVisibility(View.GONE);
				}else{
					lineChart.setVisibility(View.VISIBLE);
					setupLineChart(results);
				}
				// For an empty result this adds nothing, leaving the placeholder as the only row.
				mItems.addAll(results);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				// The failure and exception paths both switch the empty view to a refresh state
				// and leave mItems unchanged.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				dismissProgressDialog();
				
			}

			@Override
			public void responseException(Exception e, Object tag) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				//请求服务器的过程中出了异常
				dismissProgressDialog();
				
			}

			@Override
			public void responseSuccess(List<ModelRecord> results) {}
		});
	}

	/**
	 * 设置折线图
	 */
	private void setupLineChart(List<ModelRecord> datas) {
		// 创建Entry列表
		List<Entry> entries = new ArrayList<>();
		List<String> timeLabels = new ArrayList<>();
		
		// 倒序遍历，按时间先后添加数据
		for (int i = datas.size()-1; i >= 0; i--) {
			ModelRecord modelRecord = datas.get(i);
			String label = modelRecord.getStart_time();
			try{
				// Keeps characters 5 through 12 and appends a suffix. If the string is too short
				// the exception is caught and the unmodified string is used; a null time stays
				// null.
				label = label.substring(5,13);
				label += "点";
			}catch(Exception e){
				e.printStackTrace();
			}
			
			float value = modelRecord.getWin_money();
			entries.add(new Entry(datas.size()-1-i, value));
			timeLabels.add(label);
		}

		// 创建数据集
		LineDataSet dataSet = new LineDataSet(entries, "输赢趋势");
		dataSet.setColor(Color.parseColor("#1AAD19"));
		dataSet.setLineWidth(2f);
		dataSet.setCircleColor(Color.parseColor("#1AAD19"));
		dataSet.setCircleHoleColor(Color.WHITE);
		dataSet.setCircleRadius(5f);
		List<Integer> circleColors = new ArrayList<>();
		// One circle color per entry, aligned by index: negative values get one color, and zero or
		// positive values get the other.
		for(Entry entry : entries) {
			if (entry.getY() < 0)
				circleColors.add(Color.parseColor("#008800"));
			else
				circleColors.add(Color.parseColor("#ff0000"));
		}
		dataSet.setCircleColors(circleColors);
		dataSet.setValueTextColor(Color.BLACK);
		dataSet.setValueTextSize(10f);
		dataSet.setDrawValues(false); // 不显示数据点的值
		dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 平滑曲线

		// 添加数据集到数据
		List<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet);

		// 创建LineData对象
		LineData lineData = new LineData(dataSets);
		lineChart.setData(lineData);

		// 配置X轴
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		// Maps an x value back to its label by truncating it to an index; indexes outside the list
		// show an empty label.
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				int index = (int) value;
				if (index >= 0 && index < timeLabels.size()) {
					return timeLabels.get(index);
				}
				return "";
			}
		});
		//确保X轴显示所有标签
		xAxis.setLabelCount(timeLabels.size());
		xAxis.setGranularity(1f);
		//设置X轴标签旋转角度为45度
		xAxis.setLabelRotationAngle(45f);


		// 配置Y轴
		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				// 将Y轴标签转换为整数显示
				return String.valueOf((int) value);
			}
		});
		// 动态计算Y轴范围
		float minY = -5000f;
		float maxY = 5000f;
		try{
			// Entries is non-empty here because the caller needs two or more results, so the ±5000
			// defaults remain only if min or max throws.
			minY = Collections.min(entries, (e1, e2) -> Float.compare(e1.getY(), e2.getY()))
					.getY();
			maxY = Collections.max(entries, (e1, e2) -> Float.compare(e1.getY(), e2.getY()))
					.getY();
		}catch(Exception e){
			e.printStackTrace();
		}

		// 上下各留出范围10%的边距
		float range = maxY - minY;
		// For example, a min of -300 and a max of 700 give a range of 1000, padding 100, and an
		// axis from -400 to 800.
		float padding = range * 0.1f;

		leftAxis.setAxisMinimum(minY - padding);
		leftAxis.setAxisMaximum(maxY + padding);

		// 设置Y轴网格线
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridColor(Color.parseColor("#CCCCCC"));
		leftAxis.setGridLineWidth(0.8f);
		// 设置为虚线风格
		leftAxis.enableGridDashedLine(10f, 10f, 0f);

		// 突出显示零值
		leftAxis.setDrawZeroLine(true);
		leftAxis.setZeroLineColor(Color.BLACK); // 零值线颜色为黑色
		leftAxis.setZeroLineWidth(1.5f);
		
		// 设置Y轴标签间隔
		float granularity = calculateOptimalInterval(range);
		// The example range of 1000 yields an interval of 200; see calculateOptimalInterval.
		leftAxis.setGranularity(granularity);

		// 禁用右侧Y轴
		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setEnabled(false);

		// 配置图表
		lineChart.getDescription().setEnabled(false);
		lineChart.getLegend().setEnabled(false);
		lineChart.setTouchEnabled(true);
		lineChart.setDragEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setPinchZoom(true);
		lineChart.setDrawGridBackground(false);
		lineChart.setDrawBorders(true);

		// 设置动画
		lineChart.animateY(1000);

		// 刷新图表
		lineChart.invalidate();
	}

	/**
	 * 计算最佳标签间隔大小
	 */
	private float calculateOptimalInterval(float range) {
		// A range of 0 (all points equal) or less returns 100, which avoids taking the log of
		// zero.
		if (range <= 0) return 100;
		
		// Takes the order of magnitude of one fifth of the range; for 1000 the fifth is 200, the
		// log is about 2.3 and the magnitude is 100.
		double logRange = Math.log10(range / 5.0f); // 目标约5个标签
		double magnitude = Math.pow(10, Math.floor(logRange));
		double residual = (range / 5.0f) / magnitude;
		
		double niceInterval;
		// The residual (fifth divided by magnitude) snaps to 1, 2, 5 or 10; 200/100 = 2 falls
		// under 3, so 2 × 100 = 200. A range of 37 gives 7.4, which snaps to 10.
		if (residual < 1.5) niceInterval = 1;
		else if (residual < 3) niceInterval = 2;
		else if (residual < 7) niceInterval = 5;
		else niceInterval = 10;
		
		return (float)(niceInterval * magnitude);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case CODE_VIEW_DETAIL:
			if(resultCode == Activity.RESULT_OK)
			{
				// Clears and re-queries the same range, so the list and chart show the state after
				// the deletion.
				mItems.clear();
				adapter.notifyDataSetChanged();
				requestDatas();
			}
			break;
		}
	}
}
