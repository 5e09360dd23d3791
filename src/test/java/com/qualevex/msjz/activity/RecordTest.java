/*
 * Robolectric tests for recording mahjong games. They cover the edit screen with its time pickers,
 * club and room chooser, opponent picker and review, and its validation toasts. They also cover
 * the detail screen's edit and delete, and the statistics screen with its summary line, list and
 * line chart. Friends and games are seeded on the server through HttpAddUserFriend and
 * HttpAddRecord, with dates relative to today from daysAgo, so the default statistics range takes
 * in some seeds and not others. Most checks compare screen(...), the screen's texts joined in
 * order, with an expected string.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddRecord;
import com.qualevex.msjz.asynctask.HttpAddUserFriend;
import com.qualevex.msjz.model.ModelClub;
import com.qualevex.msjz.model.ModelClubRoom;
import com.qualevex.msjz.model.ModelRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 5: record a game, clubs and rooms, game detail, statistics. */
public class RecordTest extends AppTestBase {

    /**
     * Checks the radio button directly instead of clicking it.
     */
    private static void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    /** Opens the DateTimePickerDialog behind {@code id} and confirms the given day and time. */
    private static void pick(Activity a, int id, int year, int month, int day, int hour) {
        // The month is zero-based as in DatePicker, so 2 means March; every pick sets minute 30,
        // which is why the detail shows 13:30 and 18:30.
        a.findViewById(id).performClick();
        idle();
        Dialog d = dialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(year, month, day);
        ((TimePicker) d.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(30);
        click(d.getWindow().getDecorView(), "确定");
    }

    /**
     * Opens the friend list from a seat button, taps the given row and returns the choice to the
     * opponent screen.
     */
    private static void pickFriend(ActivityEditOther other, int button, int row) {
        other.findViewById(button).performClick();
        ActivityFriend friends = next(other, ActivityFriend.class);
        tap(friends.findViewById(R.id.listView), row);
        returnResult(other, friends);
    }

    @Test
    public void recordAGame_fromHome_savesItAndShowsTheDetail() {
        loggedIn("13900050001");
        // Friends are added in order 甲, 乙, 丙, so list rows 0, 1 and 2 are those names.
        for (String name : new String[] {"甲", "乙", "丙"}) {
            HttpAddUserFriend.runTask(name, "", 0, "", null);
            idle();
        }
        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivLjjz).performClick();
        ActivityEdit edit = next(home, ActivityEdit.class);
        pick(edit, R.id.llStartTime, 2024, 2, 5, 13);
        pick(edit, R.id.llEndTime, 2024, 2, 5, 18);

        edit.findViewById(R.id.llClub).performClick();
        ActivityClub club = next(edit, ActivityClub.class);
        type(club, R.id.etName, "雀神会");
        // The new club is tapped to select it; the same etName field then names a room that is
        // added to that club and chosen.
        click(club.findViewById(R.id.llRoot), "加麻将会");
        tap(club.findViewById(R.id.listClub), 0);
        type(club, R.id.etName, "三号房");
        click(club.findViewById(R.id.llRoot), "加房间");
        tap(club.findViewById(R.id.listRoom), 0);
        returnResult(edit, club);

        edit.findViewById(R.id.llPlayer).performClick();
        ActivityEditOther other = next(edit, ActivityEditOther.class);
        int[] buttons = {R.id.btnLeft, R.id.btnRightPlayer, R.id.btnFace};
        for (int i = 0; i < 3; i++) {
            pickFriend(other, buttons[i], i);
        }
        // First pass: left loses 50, right wins 30, the opposite seat has no amount.
        check(other, R.id.leftLoseRadioButton);
        type(other, R.id.etLeftMoney, "50");
        check(other, R.id.rightWinRadioButton);
        type(other, R.id.etRightMoney, "30");
        click(other.findViewById(R.id.llRoot), "确定");
        returnResult(edit, other);
        // reopened: a pick keeps what was typed for the other seats
        edit.findViewById(R.id.llPlayer).performClick();
        other = next(edit, ActivityEditOther.class);
        check(other, R.id.leftWinRadioButton);
        type(other, R.id.etLeftMoney, "10");
        // Picking row 1 again for the right seat keeps its win of 30, while the left seat now
        // shows a win of 10.
        pickFriend(other, R.id.btnRightPlayer, 1);
        click(other.findViewById(R.id.llRoot), "确定");
        returnResult(edit, other);

        edit.findViewById(R.id.llReview).performClick();
        ActivityEditReview review = next(edit, ActivityEditReview.class);
        type(review, R.id.etReview, "先守后攻");
        review.findViewById(R.id.btnSubmit).performClick();
        returnResult(edit, review);

        type(edit, R.id.etRule, "广东麻将");
        check(edit, R.id.winRadioButton);
        type(edit, R.id.etMoney, "120");
        click(edit.findViewById(R.id.llRoot), "保存");

        ActivityDetail detail = next(edit, ActivityDetail.class);
        assertTrue(edit.isFinishing());
        // The whole detail is compared in order: times as yyyy-MM-dd HH:mm, club and room joined
        // by "-", and the opponents with their results.
        assertEquals("[返回, 牌局详情, 开始时间, 2024-03-05 13:30, 结束时间, 2024-03-05 18:30, 输赢, 赢120元, 规则, 广东麻将,"
                + " 俱乐部, 雀神会-三号房, 对手, 左：甲(赢10)右：乙(赢30)对：丙, 经验总结, 先守后攻, 编辑, 删除]",
                screen(detail));
    }

    @Test
    public void submittingWithoutWinOrAmount_toastsAndSendsNothing() {
        loggedIn("13900050002");
        ActivityEdit edit = launch(ActivityEdit.class);
        // Checks run in order: first the win or loss, then the amount; nothing is started and the
        // screen stays open.
        click(edit.findViewById(R.id.llRoot), "保存");
        assertEquals("请选择输赢", toast());
        check(edit, R.id.loseRadioButton);
        click(edit.findViewById(R.id.llRoot), "保存");
        assertEquals("请输入输赢金额", toast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void clubs_roomsBelongToTheirClub_andTheChoiceIsReturned() {
        loggedIn("13900050003");
        ActivityClub club = launch(ActivityClub.class);
        View root = club.findViewById(R.id.llRoot);
        click(root, "加麻将会");
        assertEquals("请输入麻将会名称", toast());
        // A room name typed before any club is chosen is refused.
        type(club, R.id.etName, "一号房");
        click(root, "加房间");
        assertEquals("请先选择麻将会", toast());
        for (String name : new String[] {"东会", "西会"}) {
            type(club, R.id.etName, name);
            click(root, "加麻将会");
        }
        tap(club.findViewById(R.id.listClub), 0);
        // The field is empty after the last club was added, so the room is refused for want of a
        // name.
        click(root, "加房间");
        assertEquals("请输入房间名称", toast());
        // 一号房 is added under club 0 (东会) and 二号房 under club 1 (西会).
        for (int i = 0; i < 2; i++) {
            tap(club.findViewById(R.id.listClub), i);
            type(club, R.id.etName, i == 0 ? "一号房" : "二号房");
            click(root, "加房间");
        }

        // A fresh launch reloads from the server; club 0 lists only its own room, and tapping that
        // room returns both club and room as extras.
        club = launch(ActivityClub.class);
        assertTrue(screen(club), screen(club).contains("东会, 西会"));
        tap(club.findViewById(R.id.listClub), 0);
        ListView rooms = club.findViewById(R.id.listRoom);
        assertEquals("[一号房]", texts(rooms).toString());
        tap(rooms, 0);
        Intent result = shadowOf(club).getResultIntent();
        assertEquals("东会", ((ModelClub) result.getSerializableExtra("selectClub")).getName());
        assertEquals("一号房", ((ModelClubRoom) result.getSerializableExtra("selectClubRoom")).getName());
    }

    /**
     * Joins today's date minus days, as yyyy-MM-dd, with the given text; for example daysAgo(1,
     * "13:30") gives yesterday's date and " 13:30". The text may also be "09点" or "至" to build
     * chart labels and range text.
     */
    private static String daysAgo(int days, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime()) + " " + time;
    }

    /**
     * The end time is the same day at 23:00: substring(0, 11) keeps "yyyy-MM-dd " including its
     * space.
     */
    private static void seed(String start, int win, String money) {
        ModelRecord r = new ModelRecord();
        r.setStart_time(start);
        r.setEnd_time(start.substring(0, 11) + "23:00");
        r.setRule("川麻");
        r.setWin(win);
        r.setMoney(money);
        HttpAddRecord.runTask(r, null);
        idle();
    }

    @Test
    public void detail_editKeepsTheTimesAndUpdatesTheGame_deleteRemovesIt() {
        loggedIn("13900050004");
        String start = daysAgo(1, "13:30");
        seed(start, 1, "60");
        ActivityData data = launch(ActivityData.class);
        ListView list = data.findViewById(R.id.listView);
        // Position 3 is the first game row: in the statistics test the third game sits at position
        // 5.
        tap(list, 3);
        ActivityDetail detail = next(data, ActivityDetail.class);
        String times = start + ", 结束时间, " + daysAgo(1, "23:00") + ", 输赢, ";
        assertTrue(screen(detail), screen(detail).contains(times + "赢60元, 规则, 川麻"));

        click(detail.findViewById(R.id.llRoot), "编辑");
        ActivityEdit edit = next(detail, ActivityEdit.class);
        // The editor is prefilled with the game's start time.
        assertEquals(start, ((TextView) edit.findViewById(R.id.tvStartTime)).getText().toString());
        check(edit, R.id.loseRadioButton);
        type(edit, R.id.etMoney, "80");
        click(edit.findViewById(R.id.llRoot), "保存");
        detail = next(edit, ActivityDetail.class);
        assertTrue(screen(detail), screen(detail).contains(times + "输80元"));

        // 查询 reloads the list; the edited game now shows as a loss of 80 in both the summary and
        // its row.
        click(data.findViewById(R.id.llRoot), "查询");
        assertTrue(screen(data), screen(data).contains("共1局 赢0局 输1局 合计-80, " + start + ", -80"));
        tap(list, 3);
        detail = next(data, ActivityDetail.class);
        click(detail.findViewById(R.id.llRoot), "删除");
        click(dialog().getWindow().getDecorView(), "确定");
        returnResult(data, detail);
        assertTrue(screen(data), screen(data).contains("共0局 赢0局 输0局 合计+0"));
        assertFalse(screen(data), screen(data).contains(start));

        // a game that is gone closes its detail screen
        assertTrue(launch(ActivityDetail.class, detail.getIntent()).isFinishing());
    }

    @Test
    public void statistics_listChartSummary_requeryAndOpenAGame() {
        RuntimeEnvironment.setQualifiers("h1000dp"); // room for the chart and the rows
        loggedIn("13900050005");
        // Games lost 30 forty days ago, won 100 ten days ago and won 5 two hundred fifty days ago;
        // the default range shows only the first two, totalling 100 - 30 = +70.
        seed(daysAgo(40, "20:00"), -1, "30");
        seed(daysAgo(10, "09:00"), 1, "100");
        seed(daysAgo(250, "15:00"), 1, "5");
        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivSjtj).performClick();
        ActivityData data = next(home, ActivityData.class);
        assertTrue(screen(data), screen(data).contains("共2局 赢1局 输1局 合计+70, "
                + daysAgo(10, "09:00") + ", +100, " + daysAgo(40, "20:00") + ", -30"));
        LineChart chart = data.findViewById(R.id.lineChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<Entry> points = chart.getData().getDataSets().get(0).getEntries();
        // Points run oldest first, -30 then 100; label 1 is the date from month on plus the hour,
        // as "MM-dd 09点".
        assertEquals(-30f, points.get(0).getY(), 0);
        assertEquals(100f, points.get(1).getY(), 0);
        assertEquals(daysAgo(10, "09点").substring(5), chart.getXAxis().getValueFormatter().getFormattedValue(1));

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -300);
        // The start date is moved 300 days back; the range text changes at once, but the totals
        // stay at +70 until 查询.
        pick(data, R.id.tvStartDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0);
        // daysAgo(300, "至") gives the date, a space and "至"; replacing the space with ", " matches
        // the two texts as separate views.
        assertTrue(screen(data), screen(data).contains(daysAgo(300, "至").replace(" ", ", ")));
        assertTrue(screen(data), screen(data).contains("合计+70"));
        click(data.findViewById(R.id.llRoot), "查询");
        // After the query all three games count: 100 - 30 + 5 = +75, with one chart point per
        // game.
        assertTrue(screen(data), screen(data).contains("共3局 赢2局 输1局 合计+75"));
        assertEquals(3, chart.getData().getDataSets().get(0).getEntries().size());

        // Rows run newest first, so the 250-day-old game is the third row, at position 5.
        tap(data.findViewById(R.id.listView), 5);
        ActivityDetail detail = next(data, ActivityDetail.class);
        assertTrue(screen(detail), screen(detail).contains(daysAgo(250, "15:00")));
    }
}
