/*
 * Shows one record's details, first from the ModelRecord passed under RECORD and then refreshed
 * from the server by its id; a successful fetch replaces record and reruns setValuesForViews to
 * redraw every field. The edit button forwards the record to ActivityEdit and closes this screen.
 * Delete asks for confirmation, runs HttpDeleteRecord, and on success returns RESULT_OK so the
 * caller reloads. mHttpDeleteRecord holds the delete in flight, and its responses are handled only
 * while it still matches.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpDeleteRecord;
import com.qualevex.msjz.asynctask.HttpGetPlayRecordDetail;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.util.DialogUtil;

public class ActivityDetail extends ActivityFrame
{
	/**
	 * Intent extra key, also used by ActivityData and ActivityEdit, under which the serialized
	 * record travels.
	 */
	public static final String RECORD = "record";
	private ModelRecord record;
	
	private TextView tvClub;
	private TextView tvPlayer;
	private TextView tvMoney;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvRule;
	private TextView tvReview;
	
	/**
	 * The delete currently in flight; it is set to null when the progress dialog is canceled, so a
	 * late response is ignored.
	 */
	private HttpDeleteRecord mHttpDeleteRecord;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.activity_detail);
	}

	@Override
	protected void initValues()
	{
		// Every later step dereferences record, so the caller must supply this extra.
		record = (ModelRecord) getIntent().getSerializableExtra(RECORD);
	}

	@Override
	protected void initViews()
	{
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvRule = (TextView) findViewById(R.id.tvRule);
		tvClub = (TextView) findViewById(R.id.tvClub);
		tvMoney = (TextView)findViewById(R.id.tvMoney);
		tvPlayer = (TextView)findViewById(R.id.tvPlayer);
		tvReview = (TextView)findViewById(R.id.tvReview);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("牌局详情");
		
		tvStartTime.setText(this.record.getStart_time());
		tvEndTime.setText(this.record.getEnd_time());
		tvRule.setText(record.getRule());
		updatePlayerStatus();
		updateClub();
		// A null summary is shown as empty text.
		if(this.record.getSummary() == null){
			tvReview.setText("");
		}else{
			tvReview.setText(this.record.getSummary());
		}
		
		// Win code 1 or -1 selects a prefix; any other code shows only the amount and unit.
		String text = "";
		if(this.record.getWin() == 1){
			text = "赢";
		}else if(this.record.getWin() == -1){
			text = "输";
		}
		text += this.record.getMoney() + "元";
		tvMoney.setText(text);
	}

	@Override
	protected void setAdapters()
	{
		
	}

	@Override
	protected void setListeners()
	{
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivityFrame, ActivityEdit.class);
				intent.putExtra(RECORD, record);
				startActivity(intent);
				// Finishing without setResult leaves the result as RESULT_CANCELED, so
				// ActivityData does not reload on this path.
				finish();
			}
		});
		
		findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你是否要删除此条记录？删除后无法恢复！", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only on confirm; the cancel button has no listener and
						// just closes the dialog.
						startDelete();
					}
				}, "取消", null, true);
			}
		});
	}

	@Override
	protected void initOver()
	{
		startUpdateData();
	}
	
	private void updatePlayerStatus(){
		// Each seat gets its label, then the name when the player is non-null, then a win or lose
		// amount only for codes 1 or -1. For example, code 1 with money 50 appends "(赢50)".
		String text = "左：";
		if(this.record.getLeftPlayer() != null){
			text = "左：" + this.record.getLeftPlayer().getName();
		}
		if(this.record.getLeft_win() == 1){
			text += "(赢" + this.record.getLeft_money() + ")";
		}else if(this.record.getLeft_win() == -1){
			text += "(输" + this.record.getLeft_money() + ")";
		}
		
		text += "右：";
		if(this.record.getRightPlayer() != null){
			text += this.record.getRightPlayer().getName();
		}
		if(this.record.getRight_win() == 1){
			text += "(赢" + this.record.getRight_money() + ")";
		}else if(this.record.getRight_win() == -1){
			text += "(输" + this.record.getRight_money() + ")";
		}
		
		text += "对：";
		if(this.record.getFacePlayer() != null){
			text += this.record.getFacePlayer().getName();
		}
		if(this.record.getFace_win() == 1){
			text += "(赢" + this.record.getFace_money() + ")";
		}else if(this.record.getFace_win() == -1){
			text += "(输" + this.record.getFace_money() + ")";
		}
		tvPlayer.setText(text);
	}
	
	private void updateClub(){
		String text = "";
		// Club and room are joined with "-", so a room without a club yields a leading dash.
		if(this.record.getClub() != null){
			text = this.record.getClub().getName();
		}
		if(this.record.getClubRoom() != null){
			text += "-" + this.record.getClubRoom().getName();
		}
		tvClub.setText(text);
	}
	
	private void startUpdateData(){
		showProgressDialog("正在请求数据...", null);
		HttpGetPlayRecordDetail.runTask(this.record.getId(), new OnHttpRequestListener<ModelRecord>() {

			@Override
			public void responseSuccess(ModelRecord result, HttpRequestBaseTask<ModelRecord> task) {
				dismissProgressDialog();
				// Replacing record and rerunning setValuesForViews redraws all fields from the
				// server copy.
				ActivityDetail.this.record = result;
				setValuesForViews();
				
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				dismissProgressDialog();
				// A failed fetch closes the screen, while an exception only dismisses the dialog
				// and keeps the passed-in record on screen.
				finish();
			}

			@Override
			public void responseException(Exception e, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseSuccess(ModelRecord results) {
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * 请求删除
	 */
	private void startDelete(){
		showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Nulling the field makes the identity checks in the callbacks below fail, so a
				// canceled delete has no visible effect.
				ActivityDetail.this.mHttpDeleteRecord = null;
			}
		});
		mHttpDeleteRecord = HttpDeleteRecord.runTask(this.record.getId(), new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// Acts only when the screen is still open and this task is the current one.
				if(!ActivityDetail.this.isFinishing() && ActivityDetail.this.mHttpDeleteRecord == task){
					dismissProgressDialog();
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					return;
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(ActivityDetail.this.isFinishing() || ActivityDetail.this.mHttpDeleteRecord != tag){
					return;
				}
				dismissProgressDialog();
				//显示服务器返回的错误信息
				if(failed != null && failed.getValue() != null && failed.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object tag) {
				if(ActivityDetail.this.isFinishing() || ActivityDetail.this.mHttpDeleteRecord != tag){
					return;
				}
				dismissProgressDialog();
				//请求服务器的过程中出了异常
				if(e != null){
					// The message names the exception class rather than its message.
					String text = "提交失败," + e.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", text, "知道了", null, true);
				}
			}

			@Override
			public void responseSuccess(String results) {}
		});
	}
}
