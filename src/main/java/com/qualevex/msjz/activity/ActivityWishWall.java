/*
 * Shows the signed-in user's wishes as draggable cards scattered over a wall, and lets the user
 * post a new one. Once the wall has been measured, the wish list is fetched and each wish becomes
 * a card at a random spot. A new wish goes through an input dialog and a request guarded by a
 * progress dialog, and on success it is added as a red card. All cards share one set of
 * touch-tracking fields, so only the card touched last can move, and each move is clamped to the
 * wall's measured size.
 */
package com.qualevex.msjz.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddUserWish;
import com.qualevex.msjz.asynctask.HttpGetUserWishList;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserWish;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityWishWall extends ActivityFrame {

    /**
     * Measured size of wallLayout in pixels; it is zero until the post in initOver runs, and it is
     * used both to place new cards and to clamp dragging.
     */
    private int wallWidth;
    private int wallHeight;
    private RelativeLayout wallLayout;
    /**
     * Wishes whose cards have been placed, appended in the order they were added.
     */
    private List<ModelUserWish> wishes = new ArrayList<>();

    /**
     * Id of the card being dragged, shared by every WishTouchListener; -1 means no drag is in
     * progress.
     */
    private int currentWishId = -1;
    /**
     * Card position and raw screen touch point captured at ACTION_DOWN; each move is computed from
     * these, not from the previous move.
     */
    private float initialX, initialY;
    private float initialTouchX, initialTouchY;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_wish_wall);
    }

    @Override
    protected void initViews() {
        wallLayout = findViewById(R.id.wallLayout);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("许愿墙");
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting requires a logged-in user, so a guest is sent to login instead of seeing
                // the dialog.
                if (AccountManager.getInstance().getUserInfo() == null) {
                    BusinessUtil.gotoLogin(mActivityFrame);
                    return;
                }
                showAddWishDialog();
            }
        });
    }

    @Override
    protected void initOver() {
        //获取信封容器的宽度和高度
        // Cards are placed using wallWidth and wallHeight, so the list is requested only once the
        // wall has been measured.
        wallLayout.post(new Runnable() {
            @Override
            public void run() {
                wallWidth = wallLayout.getWidth();
                wallHeight = wallLayout.getHeight();
                getWishList();
            }
        });
    }

    /**
     * Drags one card; the id it carries is compared with currentWishId, so a move or lift only
     * acts on the card that received the latest ACTION_DOWN.
     */
    private class WishTouchListener implements View.OnTouchListener {
        private final int wishId;

        public WishTouchListener(int wishId) {
            this.wishId = wishId;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true here is what makes Android deliver the following MOVE and UP
                // events to this view.
                case MotionEvent.ACTION_DOWN:
                    currentWishId = wishId;
                    initialX = v.getX();
                    initialY = v.getY();
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    // 将当前触摸的信封置于顶层
                    v.bringToFront();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (currentWishId == wishId) {
                        // Raw coordinates are screen-based, so the offset stays correct while the
                        // card itself moves under the finger.
                        float dx = event.getRawX() - initialTouchX;
                        float dy = event.getRawY() - initialTouchY;

                        // 计算新位置
                        float newX = initialX + dx;
                        float newY = initialY + dy;

                        // 确保不超出边界
                        newX = Math.max(0, Math.min(newX, wallWidth - v.getWidth()));
                        newY = Math.max(0, Math.min(newY, wallHeight - v.getHeight()));

                        v.setX(newX);
                        v.setY(newY);
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    if (currentWishId == wishId) {
                        currentWishId = -1;
                    }
                    return true;
                // Other actions, including ACTION_CANCEL, are not consumed and leave currentWishId
                // as it was.
                default:
                    return false;
            }
        }
    }

    /**
     * Builds a card and drops it at a random position whose range keeps a 150x120 dp card fully
     * inside the wall.
     */
    private void addWishToWall(ModelUserWish wish, boolean isRedBg) {
        View wishView = createWishView(wish, isRedBg);

        // 设置随机位置
        Random random = new Random();
        int maxX = wallWidth - dpToPx(150);
        int maxY = wallHeight - dpToPx(120);
        // nextInt needs a positive bound, so the wall must be wider than 150 dp and taller than
        // 120 dp, or this throws IllegalArgumentException.
        int randomX = random.nextInt(maxX);
        int randomY = random.nextInt(maxY);

        // 设置初始位置
        wishView.setX(randomX);
        wishView.setY(randomY);

        wallLayout.addView(wishView);
        wishes.add(wish);
    }

    /**
     * Returns a 150x120 dp container with a colored background, its own drag listener, and the
     * wish text starting 50 dp from the top.
     */
    private View createWishView(ModelUserWish wish, boolean isRedBg) {
        // 创建信封容器
        RelativeLayout wishLayout = new RelativeLayout(this);
        int width = dpToPx(150);
        int height = dpToPx(120);
        wishLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // 设置信封背景
        int bgColor = Color.parseColor("#00FFFF");
        // Odd ids switch to the second color; a negative odd id gives -1 here and keeps the
        // default, and isRedBg then overrides both.
        if (wish.getId() % 2 == 1) {
            bgColor = Color.parseColor("#ffeb3b");
        }
        if (isRedBg) bgColor = Color.parseColor("#ff0000");

        LayerDrawable background = (LayerDrawable)
                ContextCompat.getDrawable(this, R.drawable.wish_background);
        if (background != null) {
            // mutate() gives this card its own drawable state, so setting the color does not
            // change other cards loaded from the same resource.
            GradientDrawable bg = (GradientDrawable) ((LayerDrawable) background.mutate()).findDrawableByLayerId(R.id.bg_layer);
            if (bg != null) {
                bg.setColor(bgColor);
            }
            wishLayout.setBackground(background);
        } else {
            // 回退方案
            wishLayout.setBackgroundColor(bgColor);
        }

        wishLayout.setOnTouchListener(new WishTouchListener(wish.getId()));


        // 创建文字内容
        TextView wishText = new TextView(this);
        int padding = dpToPx(10);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dpToPx(50);
        textParams.leftMargin = padding;
        textParams.rightMargin = padding;
        wishText.setLayoutParams(textParams);
        wishText.setText(wish.getWish());
        wishText.setTextSize(16);
        wishText.setTextColor(Color.BLACK);
        wishText.setLineSpacing(dpToPx(4), 1);
        wishLayout.addView(wishText);

        return wishLayout;
    }

    // 辅助方法：dp转换为px
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Example: 150 dp at density 2.75 is 412.5, which rounds to 413 px.
        return Math.round(dp * density);
    }

    private void getWishList() {
        // Guests get no request, so their wall stays empty.
        if (AccountManager.getInstance().getUserInfo() == null) {
            return;
        }
        HttpGetUserWishList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelUserWish>>() {
            @Override
            public void responseSuccess(List<ModelUserWish> o, HttpRequestBaseTask<List<ModelUserWish>> task) {
                // Fetched wishes get the normal colors; only wishes posted through startAddRequest
                // are shown red.
                for (ModelUserWish e : o) {
                    addWishToWall(e, false);
                }
            }

            @Override
            public void responseSuccess(List<ModelUserWish> o) {
            }

            @Override
            public void responseException(Exception e, Object task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failedInfo, Object task) {
            }
        });
    }

    /**
     * The dialog is 40 dp narrower than the screen and can't be dismissed by tapping outside. An
     * empty wish is rejected with a toast, and the dialog stays open until the request succeeds or
     * the user cancels.
     */
    private void showAddWishDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_add_user_wish, null);
        int width = MethodsUtil.getScreenWidth() -
                (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        final EditText etWish = view.findViewById(R.id.etWish);

        Button btnConfirm = view
                .findViewById(R.id.buttonOne);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strWish = etWish.getText().toString();
                if (strWish.length() == 0) {
                    MethodsUtil.showToast("愿望不能为空");
                    return;
                }
                startAddRequest(strWish, dialog);
            }
        });

        Button btnCancel = view
                .findViewById(R.id.buttonTwo);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Latest add-wish request. Callbacks whose task is not this one are ignored, and cancelling
     * the progress dialog clears it so a late reply is dropped.
     */
    private HttpAddUserWish mHttpAddUserWish;

    private void startAddRequest(String strWish, final Dialog dialog) {
        showProgressDialog("正在发送请求。。。", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddUserWish = null;
            }
        });
        mHttpAddUserWish = HttpAddUserWish.runTask(strWish, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserWish>() {
            @Override
            public void responseSuccess(ModelUserWish o, HttpRequestBaseTask<ModelUserWish> task) {
                // Stale replies and replies after finishing are ignored; otherwise both dialogs
                // close and the new wish is placed as a red card.
                if (isFinishing() || mHttpAddUserWish != task) return;
                dismissProgressDialog();
                dialog.dismiss();

                addWishToWall(o, true);
            }

            @Override
            public void responseSuccess(ModelUserWish o) {

            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpAddUserWish != task) return;
                dismissProgressDialog();
                if (e != null) {
                    // The message shows only the exception class, not its message text.
                    String strMsg = "提交失败," + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", strMsg, "知道了", null, true);
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed failedInfo, Object task) {
                if (isFinishing() || mHttpAddUserWish != task) return;
                dismissProgressDialog();
                // A failure with no text closes the progress dialog silently, without any message.
                if (failedInfo == null || failedInfo.getValue() == null || failedInfo.getValue().length() <= 0)
                    return;
                DialogUtil.showOneButtonDialog(mActivityFrame,
                        "提示",
                        failedInfo.getValue(),
                        "知道了",
                        null,
                        true);
            }
        });
    }

}
