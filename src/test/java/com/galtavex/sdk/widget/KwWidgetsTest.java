/*
 * Exercises two SDK widgets inside a Robolectric activity: the paging list's load-more footer and
 * the edit text whose right-hand drawable clears the text or toggles the password. Each test calls
 * initSdk before it inflates SDK views. The helpers drive the views the way a user would. idle
 * runs the main looper's queued work, tap sends a down and up touch at a given x, and scrollTo
 * moves the list and then idles. The load-more test walks the footer through its states in order:
 * loading, idle, error with a tap to retry, and finished.
 */
package com.galtavex.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;
import com.solmerix.shnggmvb.galtavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KwWidgetsTest extends SdkTestSupport {

    /**
     * Runs everything queued on the paused main looper, so work the views post (layout, scroll
     * callbacks) has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both events share one timestamp and sit at the view's vertical centre, so only x decides
     * whether the tap lands on the right-hand drawable.
     */
    private static void tap(View v, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            // MotionEvent.obtain draws from a pool, so each event goes back to it after dispatch.
            e.recycle();
        }
    }

    private static void scrollTo(KwLoadMoreListView list, int position) {
        list.setSelection(position);
        idle();
    }

    @Test
    public void loadMoreListAsksForPagesAtItsEndUntilFinished() throws Exception {
        initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> items = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, items);
        KwLoadMoreListView list = new KwLoadMoreListView(host);
        // A one-element array lets the lambda count calls, because captured locals must be
        // effectively final.
        final int[] loads = {0};
        list.setLoadMoreListener(() -> loads[0]++);
        list.setAdapter(adapter);
        host.setContentView(list);
        // With an empty adapter the footer is the only row and is on screen as soon as the list is
        // laid out.
        idle();
        assertEquals("the footer in sight asks for the first page", 1, loads[0]);

        for (int i = 0; i < 30; i++) items.add("order " + i);
        adapter.notifyDataSetChanged();
        // Scrolling to the top first keeps the footer out of sight, so finishing the page does not
        // trigger a new request straight away.
        scrollTo(list, 0);
        list.finishLoading(false);
        idle();
        assertEquals(1, loads[0]);
        scrollTo(list, list.getCount() - 1);
        assertEquals(2, loads[0]);

        // the page comes in while the player has scrolled back up: still one footer
        scrollTo(list, 0);
        for (int i = 30; i < 60; i++) items.add("order " + i);
        adapter.notifyDataSetChanged();
        list.finishLoading(false);
        idle();
        // Data and footer state changed while the footer was off screen; it must not be added a
        // second time.
        assertEquals(1, list.getFooterViewsCount());
        scrollTo(list, list.getCount() - 1);
        assertEquals(3, loads[0]);

        list.showError();
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        assertEquals("no retry by itself after an error", 3, loads[0]);
        TextView status = list.findViewById(R.id.tvLoadEndStatus);
        assertEquals("加载失败，点击重试", status.getText().toString());
        ((View) list.findViewById(R.id.lay_load_more_footer).getParent()).performClick();
        assertEquals(4, loads[0]);
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        assertEquals("no second request while the retry is out", 4, loads[0]);

        // Passing true marks the last page: scrolling to the end no longer requests anything and
        // the status text changes.
        list.finishLoading(true);
        idle();
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        assertEquals(4, loads[0]);
        assertEquals("没有更多数据了", ((TextView) list.findViewById(R.id.tvLoadEndStatus)).getText().toString());
    }

    @Test
    public void clearAbleEditTextClearsAndShowsOrHidesThePassword() throws Exception {
        initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.kw_name_login_dialog);
        idle();
        ClearAbleEditText name = host.findViewById(R.id.edUserName);
        ClearAbleEditText password = host.findViewById(R.id.edPassword);

        name.requestFocus();
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom);
        // it is null while the field is empty.
        assertNull(name.getCompoundDrawables()[2]);
        name.setText("player1");
        assertNotNull("the clear button shows while there is text", name.getCompoundDrawables()[2]);
        // The x lands just inside the right padding edge, inside the drawable; for example, width
        // 300 and paddingRight 20 give x = 279.
        tap(name, name.getWidth() - name.getPaddingRight() - 1);
        assertEquals("", name.getText().toString());
        assertNull(name.getCompoundDrawables()[2]);

        // the password field as the login dialog sets it up: hidden, with its eye button
        password.setClearType(1);
        password.setText("secret");
        assertTrue(isPassword(password));
        assertNotNull(password.getCompoundDrawables()[2]);
        tap(password, password.getWidth() - password.getPaddingRight() - 1);
        assertTrue(!isPassword(password) && password.pwdVisible);
        assertEquals("secret", password.getText().toString());
        tap(password, password.getWidth() - password.getPaddingRight() - 1);
        assertTrue(isPassword(password));
        // x = 5 lies at the left edge, far from the right-hand drawable.
        tap(password, 5);
        assertTrue("a tap on the text is no button tap", isPassword(password));
    }

    private static boolean isPassword(TextView v) {
        // Masking keeps only the variation bits, so the TYPE_CLASS_TEXT class bits do not affect
        // the comparison.
        return (v.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
