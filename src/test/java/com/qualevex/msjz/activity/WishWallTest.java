/*
 * Checks the wish wall: a logged-in user's wishes appear as cards inside wallLayout, and a new
 * wish joins them as a red card. colour reads a card's fill colour from its layered background.
 * Logged out, the wall is empty and adding a wish leads to the login screen.
 */
package com.qualevex.msjz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualevex.msjz.AppTestBase;
import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddUserWish;

import org.junit.Test;

/** Job 13: the wish wall (许愿墙). */
public class WishWallTest extends AppTestBase {

    private static ActivityWishWall openWall() {
        ActivityHome home = tab(mainScreen(), 0);
        home.findViewById(R.id.ivWishWall).performClick();
        return next(home, ActivityWishWall.class);
    }

    /**
     * The card background must be a LayerDrawable whose bg_layer is a GradientDrawable, or the
     * casts throw; its colour is the default of that layer's colour list.
     */
    private static int colour(View card) {
        LayerDrawable bg = (LayerDrawable) card.getBackground();
        return ((GradientDrawable) bg.findDrawableByLayerId(R.id.bg_layer)).getColor().getDefaultColor();
    }

    @Test
    public void ownWishesOnTheWall_newWishJoinsThem() {
        loggedIn("13900061003");
        // Two wishes are stored through the request task before the wall opens, and idle lets both
        // finish.
        HttpAddUserWish.runTask("发大财", null);
        HttpAddUserWish.runTask("天天和牌", null);
        idle();

        ActivityWishWall wall = openWall();
        ViewGroup cards = wall.findViewById(R.id.wallLayout);
        assertEquals(2, cards.getChildCount());
        assertTrue(texts(cards).containsAll(java.util.List.of("发大财", "天天和牌")));
        for (int i = 0; i < 2; i++) {
            View card = cards.getChildAt(i);
            // Each card must lie wholly inside the wall, e.g. a card at x 600 with width 200 needs
            // the wall to be at least 800 wide.
            assertTrue(card.getX() + card.getLayoutParams().width <= cards.getWidth());
            assertTrue(card.getY() + card.getLayoutParams().height <= cards.getHeight());
        }

        click(wall.getWindow().getDecorView(), "许个愿");
        Dialog add = dialog();
        // Confirming with an empty wish is refused with a toast, and the dialog stays open.
        click(add.getWindow().getDecorView(), "确定");
        assertEquals("愿望不能为空", toast());
        ((EditText) add.findViewById(R.id.etWish)).setText("清一色");
        click(add.getWindow().getDecorView(), "确定");
        assertFalse(add.isShowing());
        // The new wish is added as the third card, red, while the two older cards are not red.
        assertEquals(3, cards.getChildCount());
        assertEquals("[清一色]", texts(cards.getChildAt(2)).toString());
        assertEquals(Color.RED, colour(cards.getChildAt(2)));
        assertTrue(colour(cards.getChildAt(0)) != Color.RED && colour(cards.getChildAt(1)) != Color.RED);
    }

    @Test
    public void loggedOut_emptyWall_addLeadsToLogin() {
        ActivityWishWall wall = openWall();
        assertEquals(0, ((ViewGroup) wall.findViewById(R.id.wallLayout)).getChildCount());
        click(wall.getWindow().getDecorView(), "许个愿");
        next(wall, ActivityLoginByPhone.class);
    }
}
