/*
 * Lets the user fill in one game record (times, win or loss, amount, rule text, club and room, the
 * three other players and a review) and submit it. initValues either takes a record from the
 * launching Intent under RECORD or starts a fresh one, and setValuesForViews copies it into the
 * views. Club, players and review are chosen in other activities, and onActivityResult writes
 * their results back into mRecord. On submit the form fields are copied into mRecord and
 * startSubmitRequest sends it; a successful reply opens ActivityDetail with the server's record
 * and closes this screen.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddRecord;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.DateTimePickerDialog;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelClub;
import com.qualevex.msjz.model.ModelClubRoom;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.model.ModelSummary;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// 写赛局记录
public class ActivityEdit extends ActivityFrame {

    private LinearLayout llPlayer, llClub, llReview;
    /**
     * The record being built: every chooser reads or replaces it, and it is what is finally
     * submitted. The player chooser's result replaces this object entirely rather than merging
     * into it.
     */
    private ModelRecord mRecord;
    private EditText etRule;
    private EditText etMoney;
    private RadioButton winRadioButton, loseRadioButton;
    private TextView tvStartTime, tvEndTime, tvPlayer, tvClub, tvReview;
    /**
     * Calendars behind the two time labels; the pickers replace them and updateStartEndTime
     * formats them, so the labels always show these values.
     */
    private Calendar startTime, endTime;
    public final static String RECORD = "record";

    /**
     * Request codes that onActivityResult uses to tell which chooser returned; they only need to
     * differ from each other.
     */
    public final static int CODE_SELECT_CLUB = 0x111;
    public final static int CODE_SELECT_PLAYER = 0x112;
    public final static int CODE_SELECT_REVIEW = 0x113;
    private Button btnSubmit;
    /**
     * Task of the submit in flight, or null once its progress dialog is cancelled; each callback
     * compares against it to drop stale replies.
     */
    private HttpAddRecord mHttpAddRecord;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_edit);
    }

    @Override
    protected void initValues() {
        mRecord = (ModelRecord) getIntent().getSerializableExtra(RECORD);
        if (null == mRecord) {
            mRecord = new ModelRecord();
            // A new record gets the current time in milliseconds as its sequence.
            mRecord.setSequence(System.currentTimeMillis());
        }
        endTime = Calendar.getInstance();
        // 默认开始时间4小时前
        startTime = Calendar.getInstance();
        // Four hours is 4*60*60*1000 = 14,400,000 ms, which fits in an int, so the product does
        // not overflow before it is subtracted.
        startTime.setTimeInMillis(startTime.getTimeInMillis() - 4 * 60 * 60
                * 1000);
        // A record being edited starts from its own times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Both parses share one try: if the start string fails, the end string is not parsed
        // either and endTime stays at now, while a bad end string leaves the already parsed start
        // in place.
        try {
            if (null != mRecord.getStart_time()) startTime.setTime(sdf.parse(mRecord.getStart_time()));
            if (null != mRecord.getEnd_time()) endTime.setTime(sdf.parse(mRecord.getEnd_time()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        winRadioButton = (RadioButton) findViewById(R.id.winRadioButton);
        loseRadioButton = (RadioButton) findViewById(R.id.loseRadioButton);
        llClub = (LinearLayout) findViewById(R.id.llClub);
        tvClub = (TextView) findViewById(R.id.tvClub);
        etRule = (EditText) findViewById(R.id.etRule);
        etMoney = (EditText) findViewById(R.id.etMoney);
        llPlayer = (LinearLayout) findViewById(R.id.llPlayer);
        tvPlayer = (TextView) findViewById(R.id.tvPlayer);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tvReview = (TextView) findViewById(R.id.tvReview);
        llReview = (LinearLayout) findViewById(R.id.llReview);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("填写牌局详情");

        // The time labels are filled from startTime and endTime, which hold an existing record's
        // own times (see initValues).
        updateStartEndTime();
        updatePlayerStatus();
        updateClub();

        if (null == mRecord.getSummary()) {
            tvReview.setText("");
        } else {
            tvReview.setText(mRecord.getSummary());
        }

        if (null != mRecord.getRule()) {
            etRule.setText(mRecord.getRule());
        } else {
            etRule.setText("");
        }

        // win is 1 for a win and -1 for a loss; any other value, such as 0 on a new record, leaves
        // both buttons unchecked, so submit will insist on a choice.
        if (mRecord.getWin() == 1) {// 赢
            winRadioButton.setChecked(true);
        } else if (mRecord.getWin() == -1) {// 输
            loseRadioButton.setChecked(true);
        }

        // A null amount leaves the field with whatever text the layout gives it.
        if (null != mRecord.getMoney()) {
            etMoney.setText(mRecord.getMoney());
        }

    }

    @Override
    protected void setListeners() {
        // 开始时间
        findViewById(R.id.llStartTime).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DateTimePickerDialog.show(mActivityFrame, startTime,
                                "选择开打时间",
                                new DateTimePickerDialog.OnDateTimeSetListener() {
                                    @Override
                                    public void onDateTimeSet(Calendar t) {
                                        // Picking a start also moves the end to four hours later,
                                        // discarding any earlier end choice; e.g. a start of 20:00
                                        // gives an end of 00:00 the next day. Picking the end
                                        // afterwards does not move the start.
                                        startTime = t;
                                        endTime.setTimeInMillis(startTime
                                                .getTimeInMillis() + 4 * 60
                                                * 60 * 1000);
                                        updateStartEndTime();
                                    }
                                });
                    }
                });
        // 结束时间
        findViewById(R.id.llEndTime).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DateTimePickerDialog.show(mActivityFrame, endTime,
                                "选择结束时间",
                                new DateTimePickerDialog.OnDateTimeSetListener() {
                                    @Override
                                    public void onDateTimeSet(Calendar t) {
                                        endTime = t;
                                        updateStartEndTime();
                                    }
                                });
                    }
                });
        // 选择麻将会
        llClub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing a club needs a logged-in user; otherwise the user is sent to login and
                // the club screen is not opened.
                if (null == AccountManager.getInstance().getUserInfo()) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityClub.class);
                startActivityForResult(intent, CODE_SELECT_CLUB);
            }
        });
        // 选择对手
        llPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == AccountManager.getInstance().getUserInfo()) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                    return;
                }

                Intent intent = new Intent(mActivityFrame,
                        ActivityEditOther.class);
                // The whole record goes to the player editor, which returns it under "record"
                // (read back in onActivityResult).
                intent.putExtra(RECORD, mRecord);
                startActivityForResult(intent, CODE_SELECT_PLAYER);

            }
        });
        // 打法总结
        llReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivityFrame,
                        ActivityEditReview.class);
                // The review editor gets the current summary, or an empty string when the record
                // has none, wrapped in a ModelSummary under "Summary"; the same key is read back
                // on return.
                intent.putExtra("fromEdit", true);
                ModelSummary summary = new ModelSummary();
                summary.setSummary("");
                if (null != mRecord.getSummary()) {
                    summary.setSummary(mRecord.getSummary());
                }
                intent.putExtra("Summary", summary);
                startActivityForResult(intent, CODE_SELECT_REVIEW);

            }
        });
        // 提交赛局记录
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation order is a win or loss first, then a non-empty amount; either failure
                // shows a toast and leaves mRecord untouched.
                int win = 0;
                if (winRadioButton.isChecked()) {
                    win = 1;
                } else if (loseRadioButton.isChecked()) {
                    win = -1;
                } else {
                    MethodsUtil.showToast("请选择输赢");
                    return;
                }

                String money = etMoney.getText().toString();
                if (money.length() == 0) {
                    MethodsUtil.showToast("请输入输赢金额");
                    return;
                }
                mRecord.setWin(win);
                mRecord.setMoney(money);
                mRecord.setRule(etRule.getText().toString());

                // 保存本次设置
                mRecord.setStart_time(tvStartTime.getText().toString());
                mRecord.setEnd_time(tvEndTime.getText().toString());

                // The login check comes after the fields are copied, so mRecord already holds this
                // form's values when the user is sent to log in; no request is sent in that case.
                if (null == AccountManager.getInstance().getUserInfo()) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                    return;
                }

                startSubmitRequest();
            }
        });
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setAdapters() {

    }

    private void updateStartEndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        tvStartTime.setText(sdf.format(startTime.getTime()));
        tvEndTime.setText(sdf.format(endTime.getTime()));
    }

    /**
     * Builds one line for the three seats (left, right and across), each with its name when a
     * player is set and its result only when that seat's win is 1 or -1. For example, a left
     * player named A who won 100, with nothing else set, gives "左：A(赢100)  右：  对：".
     */
    private void updatePlayerStatus() {
        String status = "左：";
        if (null != mRecord.getLeftPlayer())
            status = status + mRecord.getLeftPlayer().getName();
        if (mRecord.getLeft_win() == 1)
            status = status + "(赢" + mRecord.getLeft_money() + ")";
        else if (mRecord.getLeft_win() == -1)
            status = status + "(输" + mRecord.getLeft_money() + ")";
        status = status + "  右：";
        if (null != mRecord.getRightPlayer())
            status = status + mRecord.getRightPlayer().getName();
        if (mRecord.getRight_win() == 1)
            status = status + "(赢" + mRecord.getRight_money() + ")";
        else if (mRecord.getRight_win() == -1)
            status = status + "(输" + mRecord.getRight_money() + ")";
        status = status + "  对：";
        if (null != mRecord.getFacePlayer())
            status = status + mRecord.getFacePlayer().getName();
        if (mRecord.getFace_win() == 1)
            status = status + "(赢" + mRecord.getFace_money() + ")";
        else if (mRecord.getFace_win() == -1)
            status = status + "(输" + mRecord.getFace_money() + ")";
        tvPlayer.setText(status);
    }

    /**
     * Joins club and room with a dash: both set gives "Club-Room", only the room gives "-Room",
     * and neither gives an empty label.
     */
    private void updateClub() {
        String status = "";
        if (null != mRecord.getClub()) {
            status = mRecord.getClub().getName();
        }
        if (null != mRecord.getClubRoom()) {
            status = status + "-" + mRecord.getClubRoom().getName();
        }
        tvClub.setText(status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_CLUB) {
            if (resultCode == RESULT_OK) {
                ModelClubRoom room = (ModelClubRoom) data
                        .getSerializableExtra("selectClubRoom");
                ModelClub club = (ModelClub) data
                        .getSerializableExtra("selectClub");
                mRecord.setClub(club);
                mRecord.setClubRoom(room);
                updateClub();
            }
        } else if (requestCode == CODE_SELECT_PLAYER) {
            if (resultCode == RESULT_OK) {
                // Replaces the record outright, so club, room and summary come from the returned
                // copy as well; only the player line is refreshed here.
                mRecord = (ModelRecord) data.getSerializableExtra("record");
                updatePlayerStatus();
            }
        } else if (requestCode == CODE_SELECT_REVIEW) {
            if (resultCode == RESULT_OK) {
                ModelSummary model = (ModelSummary) data
                        .getSerializableExtra("Summary");
                mRecord.setSummary(model.getSummary());
                tvReview.setText(mRecord.getSummary());
            }
        }
    }

    private void startSubmitRequest() {
        // Cancelling the progress dialog clears mHttpAddRecord, so a reply that arrives later
        // fails the task comparison in each callback and is ignored.
        this.showProgressDialog("正在提交。。。", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddRecord = null;
            }
        });
        mHttpAddRecord = HttpAddRecord.runTask(mRecord,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelRecord>() {
                    @Override
                    public void responseSuccess(ModelRecord data,
                                                HttpRequestBaseTask<ModelRecord> task) {
                        // Stops if the screen is closing or the reply belongs to a cancelled or
                        // replaced task.
                        if (isFinishing() || mHttpAddRecord != task) {
                            return;
                        }
                        dismissProgressDialog();
                        // The server's returned record, not mRecord, goes to the detail screen,
                        // and this screen finishes so Back does not return to the form.
                        Intent intent = new Intent(mActivityFrame,
                                ActivityDetail.class);
                        intent.putExtra("record", data);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed,
                                               Object task) {
                        if (isFinishing() || mHttpAddRecord != task) {
                            return;
                        }
                        dismissProgressDialog();
                        // A failure with no message just closes the progress dialog and shows
                        // nothing.
                        if (null != failed && null != failed.getValue()
                                && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame,
                                    "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    // The single-argument success callback is left empty; this screen acts only on
                    // the variant that carries the task.
                    @Override
                    public void responseSuccess(ModelRecord data) {

                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpAddRecord != task) {
                            return;
                        }
                        dismissProgressDialog();
                        if (null != e) {
                            // The message names only the exception's class, not its text.
                            String text = "提交失败," + e.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame,
                                    "提示", text, "知道了", null, true);
                        }
                    }
                });
    }
}
