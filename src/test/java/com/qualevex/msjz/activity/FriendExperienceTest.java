/*
 * Robolectric tests for the friend list and the experience summaries. Each test logs in its own
 * phone number and seeds data on the server through the Http* tasks where needed. It then drives
 * the screens by clicking views and labelled buttons, and checks the list texts, toasts or the
 * server's refusal after each change. The summary test also covers paging: a first page holds 20
 * items, and scrolling to the end loads the 21st.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddRecord;
import com.qualevex.msjz.asynctask.HttpAddSummary;
import com.qualevex.msjz.asynctask.HttpAddUserFriend;
import com.qualevex.msjz.asynctask.HttpDelUserFriend;
import com.qualevex.msjz.model.ModelFriend;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.model.ModelSummary;

import java.util.List;

import org.junit.Test;

/** Jobs 10 and 12: friends (麻友管理) and experience summaries (经验总结). */
public class FriendExperienceTest extends AppTestBase {

    /**
     * Collects every text under R.id.listView, so a name or note matches wherever it appears in a
     * row.
     */
    private static List<String> rows(Activity a) {
        return texts(a.findViewById(R.id.listView));
    }

    @Test
    public void friends_addEditDelete_listShowsEachChange() {
        loggedIn("13900061001");
        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivMygl).performClick();
        ActivityFriend friends = next(home, ActivityFriend.class);
        assertFalse(rows(friends).contains("老王"));

        // Saving with an empty name must toast and keep the edit screen open; only the later save
        // hands a result back to the list.
        click(friends.getWindow().getDecorView(), "添加麻友");
        ActivityEditFriend add = next(friends, ActivityEditFriend.class);
        click(add.getWindow().getDecorView(), "保存");
        assertEquals("名字不能为空", toast());
        type(add, R.id.etName, "老王");
        type(add, R.id.etNote, "隔壁");
        click(add.getWindow().getDecorView(), "保存");
        returnResult(friends, add);
        assertTrue(rows(friends).containsAll(List.of("老王", "隔壁")));

        ListView list = friends.findViewById(R.id.listView);
        // A null view at position 0 opens the first row, which after the add is the only friend.
        list.performItemClick(null, 0, 0);
        ActivityEditFriend edit = next(friends, ActivityEditFriend.class);
        type(edit, R.id.etName, "老李");
        click(edit.getWindow().getDecorView(), "保存");
        returnResult(friends, edit);
        assertTrue(rows(friends).contains("老李"));
        assertFalse(rows(friends).contains("老王"));

        list.performItemClick(null, 0, 0);
        ActivityEditFriend del = next(friends, ActivityEditFriend.class);
        // Delete asks first; only 确定 in that dialog removes the friend.
        click(del.getWindow().getDecorView(), "删除");
        click(dialog().getWindow().getDecorView(), "确定");
        returnResult(friends, del);
        assertFalse(rows(friends).contains("老李"));
    }

    @Test
    public void savingAFriendDeletedMeanwhile_showsTheServersRefusal() {
        loggedIn("13900061004");
        // The friend is created on the server before the list is launched, so it loads as row 0.
        HttpAddUserFriend.runTask("阿强", "", 0, "", null);
        idle();
        ActivityFriend friends = launch(ActivityFriend.class);
        ((ListView) friends.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityEditFriend edit = next(friends, ActivityEditFriend.class);
        // The friend is deleted on the server while its edit screen is open, using the id from the
        // "friend" extra, so the save that follows targets a record that is gone.
        HttpDelUserFriend.runTask(((ModelFriend) edit.getIntent().getSerializableExtra("friend")).getId(), null);
        idle();

        click(edit.getWindow().getDecorView(), "保存");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("麻友不存在或已删除"));
        // A refused save shows the server's message in a dialog and leaves the editor open.
        assertFalse(edit.isFinishing());
    }

    /**
     * Reads through the ListView, so positions count the adapter's header views as well.
     */
    private static ModelSummary item(ListView list, int i) {
        return (ModelSummary) list.getItemAtPosition(i);
    }

    @Test
    public void summaries_pageByPage_addEditDelete_openTheirGame() throws Exception {
        loggedIn("13900061002");
        ModelRecord game = new ModelRecord();
        game.setStart_time("2024-05-01 20:00");
        game.setWin(1);
        game.setMoney("88");
        game.setSummary("牌局心得");
        // The game's summary is added before the twenty plain ones; the newest comes first, so
        // "心得20" leads and "牌局心得" is the 21st item, beyond a first page of 20.
        HttpAddRecord.runTask(game, null);
        for (int i = 1; i <= 20; i++) {
            ModelSummary s = new ModelSummary();
            s.setSummary("心得" + i);
            HttpAddSummary.runTask(s, null);
        }
        idle();

        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivJyzj).performClick();
        ActivityExperience experience = next(home, ActivityExperience.class);
        ListView list = experience.findViewById(R.id.listView);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(20, adapter.getWrappedAdapter().getCount());
        assertEquals("心得20", item(list, 0).getSummary());

        // After a real 120 ms pause, scrolling to the last row loads the next page, and the
        // wrapped adapter grows from 20 to 21.
        Thread.sleep(120);
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        assertEquals(21, adapter.getWrappedAdapter().getCount());
        assertEquals("牌局心得", item(list, 20).getSummary());

        // Position 20 is the game's summary, so its editor offers 查看牌局, which opens that game's
        // detail with its 88 win.
        list.performItemClick(null, 20, 0);
        ActivityEditReview ofGame = next(experience, ActivityEditReview.class);
        click(ofGame.getWindow().getDecorView(), "查看牌局");
        ActivityDetail detail = next(ofGame, ActivityDetail.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("赢88元"));

        click(experience.getWindow().getDecorView(), "添加经验");
        ActivityEditReview add = next(experience, ActivityEditReview.class);
        click(add.getWindow().getDecorView(), "保存");
        assertEquals("内容不能为空", toast());
        type(add, R.id.etReview, "先看牌再出手");
        click(add.getWindow().getDecorView(), "保存");
        returnResult(experience, add);
        assertEquals("先看牌再出手", item(list, 0).getSummary());

        list.performItemClick(null, 0, 0);
        ActivityEditReview edit = next(experience, ActivityEditReview.class);
        type(edit, R.id.etReview, "先看牌再出手!");
        click(edit.getWindow().getDecorView(), "保存");
        returnResult(experience, edit);
        assertEquals("先看牌再出手!", item(list, 0).getSummary());
        // After the add and the edit, the wrapped adapter holds a first page of 20 again, not 22
        // appended items.
        assertEquals(20, adapter.getWrappedAdapter().getCount());

        list.performItemClick(null, 0, 0);
        ActivityEditReview del = next(experience, ActivityEditReview.class);
        click(del.getWindow().getDecorView(), "删除");
        click(dialog().getWindow().getDecorView(), "确定");
        returnResult(experience, del);
        // Deleting the edited summary leaves "心得20" at the top again.
        assertEquals("心得20", item(list, 0).getSummary());
    }
}
