/*
 * Lets the user pick a player for each of three seats (left, right, face) and mark each seat as a
 * win or loss with an amount. The record comes in under the RECORD extra and goes back under the
 * same key. initValues reads the record and setValuesForViews copies its fields into the views.
 * Each seat button opens ActivityFriend for a result, and onActivityResult stores the chosen
 * friend. submit checks each seat, writes it back into the record, then sets the result and
 * finishes. Win flags are 1 for win, -1 for lose and 0 for unset.
 */
package com.qualevex.msjz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.model.ModelFriend;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.util.MethodsUtil;

/**
 * 填写左家、右家、对家输赢情况页面
 */
public class ActivityEditOther extends ActivityFrame {

    /**
     * Extra key used both to receive the record from the caller and to return the edited record in
     * the result intent.
     */
    public static final String RECORD = "record";

    /**
     * Record being edited, mutated in place by submit and onActivityResult; every method after
     * initValues dereferences it without a null check, so the caller must supply the extra.
     */
    private ModelRecord mRecord;

    private TextView tvLeft, tvRight, tvFace;
    
    private RadioButton leftWinRadioButton, leftLoseRadioButton,
            rightWinRadioButton, rightLoseRadioButton, faceWinRadioButton,
            faceLoseRadioButton;

    private EditText etLeftMoney, etRightMoney, etFaceMoney;

    /**
     * Request codes for the three seat pickers; onActivityResult matches on them to decide which
     * seat gets the returned friend.
     */
    public static final int CODE_SELECT_LEFT_FRIEND = 274;
    public static final int CODE_SELECT_RIGHT_FRIEND = 275;
    public static final int CODE_SELECT_FACE_FRIEND = 276;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_edit_other);
    }

    @Override
    protected void initValues() {
        mRecord = (ModelRecord) getIntent().getSerializableExtra(RECORD);
    }

    @Override
    protected void initViews() {
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvFace = (TextView) findViewById(R.id.tvFace);

        leftWinRadioButton = (RadioButton) findViewById(R.id.leftWinRadioButton);
        leftLoseRadioButton = (RadioButton) findViewById(R.id.leftLoseRadioButton);
        rightWinRadioButton = (RadioButton) findViewById(R.id.rightWinRadioButton);
        rightLoseRadioButton = (RadioButton) findViewById(R.id.rightLoseRadioButton);
        faceWinRadioButton = (RadioButton) findViewById(R.id.faceWinRadioButton);
        faceLoseRadioButton = (RadioButton) findViewById(R.id.faceLoseRadioButton);

        etLeftMoney = (EditText) findViewById(R.id.etLeftMoney);
        etRightMoney = (EditText) findViewById(R.id.etRightMoney);
        etFaceMoney = (EditText) findViewById(R.id.etFaceMoney);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("填写对手输赢情况");
        // A name is shown only when the seat already has a player; otherwise the label keeps its
        // layout text.
        if (mRecord.getLeftPlayer() != null)
            tvLeft.setText(mRecord.getLeftPlayer().getName());
        if (mRecord.getRightPlayer() != null)
            tvRight.setText(mRecord.getRightPlayer().getName());
        if (mRecord.getFacePlayer() != null)
            tvFace.setText(mRecord.getFacePlayer().getName());
        
        // Only 1 and -1 check a button; any other value, such as 0, leaves both radio buttons as
        // the layout set them.
        if(mRecord.getLeft_win() ==1) {
            leftWinRadioButton.setChecked(true);
        }else if(mRecord.getLeft_win() ==-1) {
            leftLoseRadioButton.setChecked(true);
        }
        
        if(mRecord.getRight_win() ==1) {
            rightWinRadioButton.setChecked(true);
        }else if(mRecord.getRight_win() ==-1) {
            rightLoseRadioButton.setChecked(true);
        }
        
        if(mRecord.getFace_win() ==1) {
            faceWinRadioButton.setChecked(true);
        }else if(mRecord.getFace_win() ==-1) {
            faceLoseRadioButton.setChecked(true);
        }
        
        
        // Amounts are kept as strings and copied into the edit fields unchanged.
        if (mRecord.getLeft_money() != null){
            etLeftMoney.setText(mRecord.getLeft_money());
        }
        
        if (mRecord.getRight_money() != null){
            etRightMoney.setText(mRecord.getRight_money());
        }
        
        if (mRecord.getFace_money() != null){
            etFaceMoney.setText(mRecord.getFace_money());
        }
        
    }

    @Override
    protected void initOver() {
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               submit();
            }
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,
                        ActivityFriend.class);
                // Asks ActivityFriend to act as a picker; the choice comes back in
                // onActivityResult under the request code passed here.
                intent.putExtra("selectPlayer", true);
                startActivityForResult(intent, CODE_SELECT_LEFT_FRIEND);
            }
        });

        findViewById(R.id.btnRightPlayer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,
                        ActivityFriend.class);
                intent.putExtra("selectPlayer", true);
                startActivityForResult(intent, CODE_SELECT_RIGHT_FRIEND);
            }
        });

        findViewById(R.id.btnFace).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,
                        ActivityFriend.class);
                intent.putExtra("selectPlayer", true);
                startActivityForResult(intent, CODE_SELECT_FACE_FRIEND);
            }
        });
    }

    /**
     * Handles the seats in the order left, right, face, and stops at the first invalid seat with a
     * toast, by which point earlier seats are already written into mRecord. A checked radio button
     * sets the flag to 1 or -1; if neither is checked, the previous flag is kept. Flag and amount
     * must agree: flag 1 with an empty amount asks for the amount, amount "50" with flag 0 asks
     * for win or lose, and flag 0 with an empty amount passes.
     */
    private void submit() {
        if (leftWinRadioButton.isChecked()) {
            mRecord.setLeft_win(1);
        } else if (leftLoseRadioButton.isChecked()) {
            mRecord.setLeft_win(-1);
        }
        
        String sLeftMoney = etLeftMoney.getText().toString();
        
        
        if (mRecord.getLeft_win() != 0 && sLeftMoney.length() == 0) {
            MethodsUtil.showToast("请填写左家输赢金额");
            return;
        }
        
        if (sLeftMoney.length() > 0 && mRecord.getLeft_win() == 0) {
            MethodsUtil.showToast("请选择左家输赢");
            return;
        }
        // Reached only when flag and amount are both set or both empty, so an unused seat stores
        // an empty string.
        mRecord.setLeft_money(sLeftMoney);
        
        
        
        if (rightWinRadioButton.isChecked()) {
            mRecord.setRight_win(1);
        } else if (rightLoseRadioButton.isChecked()) {
            mRecord.setRight_win(-1);
        }
        
        String sRightMoney = etRightMoney.getText().toString();
        
        
        if (mRecord.getRight_win() != 0 && sRightMoney.length() == 0) {
            MethodsUtil.showToast("请填写右家输赢金额");
            return;
        }
        
        if (sRightMoney.length() > 0 && mRecord.getRight_win() == 0) {
            MethodsUtil.showToast("请选择右家输赢");
            return;
        }
        mRecord.setRight_money(sRightMoney);
        
        
        
        if (faceWinRadioButton.isChecked()) {
            mRecord.setFace_win(1);
        } else if (faceLoseRadioButton.isChecked()) {
            mRecord.setFace_win(-1);
        }
        
        String sFaceMoney = etFaceMoney.getText().toString();
        
        
        if (mRecord.getFace_win() != 0 && sFaceMoney.length() == 0) {
            MethodsUtil.showToast("请填写对家输赢金额");
            return;
        }
        
        if (sFaceMoney.length() > 0 && mRecord.getFace_win() == 0) {
            MethodsUtil.showToast("请选择对家输赢");
            return;
        }
        mRecord.setFace_money(sFaceMoney);
        
        
        // All three seats passed, so the mutated record goes back to the caller under RECORD.
        Intent intent = new Intent();
        intent.putExtra(RECORD, mRecord);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch runs only on RESULT_OK, so a cancelled picker leaves the seat unchanged; the
        // friend is read from the extra key "layer", and its name is shown at once.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_LEFT_FRIEND
                && resultCode == RESULT_OK) {
            mRecord.setLeftPlayer((ModelFriend) data
                    .getSerializableExtra("layer"));
            tvLeft.setText(mRecord.getLeftPlayer().getName());
        }
        
        if (requestCode == CODE_SELECT_RIGHT_FRIEND
                && resultCode == RESULT_OK) {
            mRecord.setRightPlayer((ModelFriend) data
                    .getSerializableExtra("layer"));
            tvRight.setText(mRecord.getRightPlayer().getName());
        }
        
        if (requestCode == CODE_SELECT_FACE_FRIEND
                && resultCode == RESULT_OK) {
            mRecord.setFacePlayer((ModelFriend) data
                    .getSerializableExtra("layer"));
            tvFace.setText(mRecord.getFacePlayer().getName());
        }
    }

    @Override
    protected void setAdapters() {
    }
}
