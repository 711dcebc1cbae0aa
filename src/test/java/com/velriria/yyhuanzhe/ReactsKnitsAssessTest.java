/*
 * Covers adding and viewing adverse reactions and close contacts, and the two-stage
 * self-assessment, starting from the home tiles. The add flows submit an empty form and fill one
 * field after each refused save, so every validation toast is reached in order. The list screen is
 * paused and stopped while the add screen runs, then restarted and resumed so it reloads and the
 * new row can be found by its text. The assessment flows answer each question once its number
 * shows, then check the result screen's score, colour band and advice, and where its buttons lead.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adverse reactions (J8), close contacts (J14) and the two self-assessments (J10). */
@RunWith(RobolectricTestRunner.class)
public class ReactsKnitsAssessTest extends WithBackend {

    @Test
    public void reactionIsAddedListedAndShown() {
        // The list is wrapped in a controller so the test can step its lifecycle around the add
        // screen; it starts with two rows.
        ActivityController<HZReactsListActivity> listCtl = controller(next(tile(login(), R.id.reacts_layout), HZReactsListActivity.class));
        HZReactsListActivity list = listCtl.get();
        assertEquals(2, rows(list, R.id.title2_tv, 2).size());

        tap(list, R.id.public_save_tx);
        // Pausing and stopping the list mirrors it going behind the add screen, so the later
        // restart and resume follow the real order.
        listCtl.pause().stop();
        HZReactsAddActivity add = next(list, HZReactsAddActivity.class);
        // Each refused save names the first missing field: here the time, then the reaction type.
        tap(add, R.id.public_save_tx);
        assertEquals("请选择记录时间", awaitToast());
        pickDate(add, R.id.reacts_add_time_layout, LocalDate.of(2024, 3, 5));
        // The picked date shows without zero padding, as year-month-day.
        assertEquals("2024-3-5", text(add, R.id.reacts_add_time));
        tap(add, R.id.public_save_tx);
        assertEquals("请选择不良反应类型", awaitToast());
        tap(add, R.id.reacts_type_layout);
        chooseItem(3);
        assertEquals("视力模糊", text(add, R.id.reacts_add_type));
        type(add, R.id.reacts_add_desc, "看东西发花");
        tap(add, R.id.public_save_tx);
        assertEquals("添加成功", awaitToast());
        assertTrue(add.isFinishing());

        listCtl.restart().resume();
        // After resuming, the list reloads to three rows; the new one is found by its title, since
        // its position is not fixed.
        List<String> titles = rows(list, R.id.title2_tv, 3);
        int at = titles.indexOf("视力模糊");
        assertTrue(titles.toString(), at >= 0);
        ListView lv = listView(list);
        int pos = at + lv.getHeaderViewsCount();
        // The item click passes the laid-out child at that adapter position, offset by the headers
        // and the first visible position.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
        HZReactsDetailActivity detail = next(list, HZReactsDetailActivity.class);
        // The detail screen fills its fields only after its load answers, so the wait is on the
        // description becoming non-empty.
        idleUntil(() -> text(detail, R.id.reacts_add_desc).length() > 0);
        assertEquals("视力模糊", text(detail, R.id.reacts_add_type));
        assertEquals("2024-3-5", text(detail, R.id.reacts_add_time));
        assertEquals("看东西发花", text(detail, R.id.reacts_add_desc));
    }

    @Test
    public void closeContactIsAddedListedAndShown() {
        Activity hub = next(tile(login(), R.id.situbiaohebing_layout), HZSitubiaohebingMainActivity.class);
        tap(hub, R.id.situ_knits_layout);
        ActivityController<HZKnitsListActivity> listCtl = controller(next(hub, HZKnitsListActivity.class));
        HZKnitsListActivity list = listCtl.get();
        // Contacts start at two rows, identified by their row1 name text.
        assertEquals(2, rows(list, R.id.row1, 2).size());

        tap(list, R.id.public_save_tx);
        listCtl.pause().stop();
        // Peeking leaves the started intent queued and keeps a copy for delivering a result back
        // to the list later.
        Intent addIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
        HZKnitsAddActivity add = next(list, HZKnitsAddActivity.class);
        // Saving refuses fields in order: name, gender, age, then relation. Each refusal has its
        // own toast, and each field is filled just after its refusal.
        tap(add, R.id.public_save_tx);
        assertEquals("姓名不能为空", awaitToast());
        type(add, R.id.knits_add_xingming, "赵六");
        tap(add, R.id.public_save_tx);
        assertEquals("请选择性别", awaitToast());
        tap(add, R.id.knits_add_xingbie_layout);
        chooseItem(1);
        tap(add, R.id.public_save_tx);
        assertEquals("年龄不能为空", awaitToast());
        type(add, R.id.knits_add_nianling, "60");
        tap(add, R.id.public_save_tx);
        assertEquals("关系不能为空", awaitToast());
        type(add, R.id.knits_add_guanxi, "母亲");
        pickDate(add, R.id.knits_add_jianchariqi_layout, LocalDate.of(2024, 1, 7));
        tap(add, R.id.knits_add_zhengzhuang_layout);
        chooseItem(3);
        // a first choice then 未查 must leave 未查 shown and sent
        tap(add, R.id.knits_add_tantupian_layout);
        chooseItem(0);
        tap(add, R.id.knits_add_tantupian_layout);
        chooseItem(2);
        assertEquals("未查", text(add, R.id.knits_add_tantupian));
        // Item 1 of the xxian dialog becomes the 异常 value checked in the final detail line.
        tap(add, R.id.knits_add_xxian_layout);
        chooseItem(1);
        type(add, R.id.knits_add_beizhu, "每月复查");
        tap(add, R.id.public_save_tx);
        assertEquals("添加成功", awaitToast());
        assertTrue(add.isFinishing());

        listCtl.restart();
        // A cancelled result is delivered between restart and resume, the order Android uses, so
        // the list must still reload on resume without an OK result.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        listCtl.resume();
        List<String> names = rows(list, R.id.row1, 3);
        int at = names.indexOf("姓名：赵六");
        assertTrue(names.toString(), at >= 0);
        ListView lv = listView(list);
        // The detail screen opens from the row's row3_button, not from an item click.
        lv.getChildAt(at + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()).findViewById(R.id.row3_button).performClick();
        HZKnitsInfoActivity info = next(list, HZKnitsInfoActivity.class);
        idleUntil(() -> text(info, R.id.knit_info_xingming).length() > 0);
        // All nine fields are joined with | so one comparison shows every mismatch at once.
        assertEquals("赵六|女|60|母亲|2024-1-7|盗汗|未查|异常|每月复查", String.join("|",
                text(info, R.id.knit_info_xingming), text(info, R.id.knit_info_xingbie), text(info, R.id.knit_info_nianling),
                text(info, R.id.knit_info_guanxi), text(info, R.id.knit_info_jianchariqi), text(info, R.id.knit_info_zhengzhuang),
                text(info, R.id.knit_info_tantupian), text(info, R.id.knit_info_xxian), text(info, R.id.knit_info_beizhu)));
    }

    @Test
    public void lowFirstAssessmentEndsWithItsGreenResult() {
        HZAssetTestActivity test = startAssessment();
        tap(test, R.id.assert_next);
        // Pressing next before choosing an option is refused with a prompt.
        assertEquals("请选择答案", awaitToast());
        HZAssetResultActivity result = answer(test, 1, 1, 1, 1, 1);
        // raw 1+4+1+1+1 = 8 of 20 -> 40
        assertResult(result, "40", R.drawable.bg_rectangle_round_green, "无抑郁症状，请继续保持良好的心态。");
        // A low first score shows the green band and an acknowledge button; tapping it closes the
        // result and starts nothing further.
        assertEquals("我知道了", text(result, R.id.assets_ok_tv));
        tap(result, R.id.assets_ok_tv);
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void highFirstScoreLeadsToTheSecondTestWhoseHighScoreOffersTheDoctor() {
        // raw 2+3+3+2+2 = 12 of 20 -> 60
        HZAssetResultActivity first = answer(startAssessment(), 2, 2, 3, 2, 2);
        // A middle score shows blue with the contact block hidden; its acknowledge button leads to
        // the second test, marked type "2", instead of ending.
        assertResult(first, "60", R.drawable.bg_rectangle_round_blue, "轻度抑郁，建议多与家人朋友交流，适当运动。");
        assertEquals(View.GONE, first.findViewById(R.id.assets_result_layout).getVisibility());
        tap(first, R.id.assets_ok_tv);
        HZAssetTestActivity second = next(first, HZAssetTestActivity.class);
        assertEquals("2", second.getIntent().getStringExtra("type"));

        // raw 4+4+1+4+4 = 17 of 20 -> 85
        HZAssetResultActivity result = answer(second, 4, 4, 4, 4, 4);
        // A high second score turns red and swaps the acknowledge button for the contact block,
        // whose button opens the doctor screen.
        assertResult(result, "85", R.drawable.bg_rectangle_round_red, "重度焦虑，请尽快联系医生。");
        assertEquals(View.GONE, result.findViewById(R.id.assets_ok_tv).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.assets_result_layout).getVisibility());
        tap(result, R.id.assets_contact_tv);
        next(result, HZPersonalWodeyishengActivity.class);
    }

    @Test
    public void eachUserListsOnlyOwnReactionsAndContacts() {
        // Logged in as the second user, each list holds a single row that belongs to that user,
        // and none of the first user's rows.
        HDMainActivity main = login("lisi", "654321");
        HZReactsListActivity reacts = next(tile(main, R.id.reacts_layout), HZReactsListActivity.class);
        assertEquals("[皮疹瘙痒]", rows(reacts, R.id.title2_tv, 1).toString());
        Activity hub = next(tile(main, R.id.situbiaohebing_layout), HZSitubiaohebingMainActivity.class);
        tap(hub, R.id.situ_knits_layout);
        assertEquals("[姓名：王强]", rows(next(hub, HZKnitsListActivity.class), R.id.row1, 1).toString());
    }

    // ---------------------------------------------------------------------------------------

    private static Activity tile(Activity main, int id) {
        // Taps a tile and returns the same screen, so that next can be chained on it.
        tap(main, id);
        return main;
    }

    private static ListView listView(Activity list) {
        // The list id holds a pull-to-refresh wrapper; its inner ListView carries the adapter, the
        // headers and the child views.
        return ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** Waits for the list to hold n rows, lays it out and returns the text of the given view of each row. */
    private static List<String> rows(Activity list, int textId, int n) {
        ListView lv = listView(list);
        // The adapter count includes header and footer views, so they are subtracted before
        // comparing with n; for example, one header and one footer around 3 rows give a count of
        // 5.
        int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        idleUntil(() -> lv.getAdapter().getCount() - extra == n);
        // ListView creates child views only on layout, so it is measured and laid out at 480 by
        // 4000 pixels before the rows are read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Child views are indexed from the first visible position, so the row's adapter
            // position, shifted past the headers, is converted to a child index.
            View row = lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Waits for a list dialog to show (it may come with a server reply) and taps its item. */
    private static void chooseItem(int index) {
        // The dialog may appear only after a backend reply, so the wait checks both that it exists
        // and that it is showing; waiting for it to close makes sure the choice is applied before
        // the next step.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idleUntil(() -> !dialog.isShowing());
    }

    private static HZAssetTestActivity startAssessment() {
        Activity main = next(tile(login(), R.id.main_asserts_layout), HZAssetsMainActivity.class);
        tap(main, R.id.assets_start_layout);
        HZAssetTestActivity test = next(main, HZAssetTestActivity.class);
        // The start tile opens the first test, marked by the type extra "1".
        assertEquals("1", test.getIntent().getStringExtra("type"));
        return test;
    }

    /**
     * Maps option numbers 1 to 4 onto the four answer layouts; answer subtracts one to index into
     * it.
     */
    private static final int[] OPTIONS = {R.id.assert_obj1_layout, R.id.assert_obj2_layout, R.id.assert_obj3_layout, R.id.assert_obj4_layout};

    /** Answers each question in turn with the given option (1..4) and returns the result screen. */
    private static HZAssetResultActivity answer(HZAssetTestActivity test, int... options) {
        for (int i = 0; i < options.length; i++) {
            // Waiting for the title to start with the question number makes each tap land on the
            // new question, not on the previous one still on screen.
            String prefix = (i + 1) + ". ";
            idleUntil(() -> text(test, R.id.assert_title_tv).startsWith(prefix));
            tap(test, OPTIONS[options[i] - 1]);
            tap(test, R.id.assert_next);
        }
        HZAssetResultActivity result = next(test, HZAssetResultActivity.class);
        // The last next finishes the test screen and starts the result screen, which is then
        // awaited until its score text fills.
        assertTrue(test.isFinishing());
        idleUntil(() -> text(result, R.id.assets_result_tv).length() > 0);
        return result;
    }

    private static void assertResult(Activity result, String score, int band, String content) {
        TextView scoreTv = result.findViewById(R.id.assets_result_tv);
        assertEquals(score, scoreTv.getText().toString());
        // The score band is identified by the drawable resource the score view's background was
        // created from.
        assertEquals(band, shadowOf(scoreTv.getBackground()).getCreatedFromResId());
        assertEquals(content, text(result, R.id.assets_content_tv));
    }
}
