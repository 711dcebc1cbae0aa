/*
 * Exercises the home tab, the screens it reaches, and the Q&A tab, by logging in and then tapping
 * tiles, list rows and the chat box while idling the looper until rows or views settle. Tiles open
 * through one helper that clicks inside the home fragment and returns the started screen. List
 * rows are read back as text, or as read/unread strings, and compared with fixed backend data.
 * Some tests also fetch backend endpoints directly to see what was stored. One feeds hand-written
 * showQa2 replies straight into the Q&A fragment to cover empty and time-less rows.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velriria.yyhuanzhe.fragment.HomeFragment;
import com.velriria.yyhuanzhe.fragment.ShangxueyuanFragment;
import com.velriria.yyhuanzhe.ui.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J4, J5, J6, J9, J11: the home tab's slider and tiles, notices, reminders, handbook/FAQ, the Q&A tab, the image tile. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends WithBackend {

    @Test
    public void sliderShowsItsThreeImagesAndEachTileOpensItsScreen() {
        HDMainActivity main = login();
        List<ImageView> slides = new ArrayList<>();
        // The slider's image views sit at varying depths, so a recursive walk gathers every view
        // carrying the slider library's image id; the test then waits for each of them to get a
        // drawable.
        collectSlides(tab(main, HomeFragment.class).findViewById(R.id.slider), slides);
        settle(() -> slides.stream().allMatch(s -> s.getDrawable() != null));
        TreeSet<String> shown = new TreeSet<>();
        for (ImageView s : slides) {
            // A Robolectric bitmap's description names the resource it was decoded from. The regex
            // keeps only the drawable name, and the TreeSet drops repeats and sorts, so the check
            // does not depend on how many image views show the same image.
            String d = shadowOf(((BitmapDrawable) s.getDrawable()).getBitmap()).getDescription();
            shown.add(d.replaceAll(".*drawable/(\\w+).*", "$1"));
        }
        assertEquals("[img_01, img_02, img_03]", shown.toString());

        // Each tile must start its own screen; the two news tiles open the same list screen and
        // differ only in the type extra, "1" for the handbook and "2" for the FAQ.
        open(main, R.id.public_title_back, HZNoticesListActivity.class);
        open(main, R.id.public_title_fenxiang, HZMessagesListActivity.class);
        open(main, R.id.main_drugsrecord_layout, HZDrugsRecordListActivity.class);
        open(main, R.id.situbiaohebing_layout, HZSitubiaohebingMainActivity.class);
        open(main, R.id.reacts_layout, HZReactsListActivity.class);
        open(main, R.id.main_asserts_layout, HZAssetsMainActivity.class);
        assertEquals("1", open(main, R.id.huanzhebaibaoshu_layout, HZNewsListActivity.class).getIntent().getStringExtra("type"));
        assertEquals("2", open(main, R.id.changjianwenyuda_layout, HZNewsListActivity.class).getIntent().getStringExtra("type"));
        open(main, R.id.exit_layout, ImageViewActivity.class);
    }

    @Test
    public void noticesMarkTheUnreadAndPageUntilAnEmptyPage() {
        Activity notices = open(login(), R.id.public_title_back, HZNoticesListActivity.class);
        // The first page fills 20 rows; the first six show each seeded notice's read marker in
        // list order.
        awaitRows(notices, 20);
        assertEquals(Arrays.asList("咨询回复 unread", "问答提醒(关于复查肝功能) unread", "问答提醒(关于饮食禁忌) unread",
                "咨询回复 read", "问答提醒(关于查痰安排) unread", "问答提醒(关于漏服药物) read"), notices(notices).subList(0, 6));
        // page 2 holds the last 2 of 22: a short page, yet not taken for the end
        ShadowToast.reset();
        pullUp(notices);
        awaitRows(notices, 22);
        // Toasts were reset just before the pull, so a null latest toast proves the short second
        // page raised no end-of-list message.
        assertNull(ShadowToast.getLatestToast());
        // page 3 is empty: that ends the list, and the rows stay
        pullUp(notices);
        assertEquals("没有更多数据了", awaitToast());
        assertEquals(22, rows(notices).size());
    }

    @Test
    public void tappingAnUnreadNoticeMarksItReadOnceAndShowsTheQaTab() {
        HDMainActivity main = login();
        Activity notices = open(main, R.id.public_title_back, HZNoticesListActivity.class);
        awaitRows(notices, 20);
        // Row 1 is an unread notice; the screen closes only after the read is reported, and the
        // main screen's pager then shows page 1, the Q&A tab.
        tapRow(notices, 1);
        assertFalse(notices.isFinishing()); // waits for Index/changeNotice
        idleUntil(notices::isFinishing);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pages)).getCurrentItem());

        // Reopening the list reloads it from the backend, so row 1 now shows read while row 0
        // keeps its unread marker.
        Activity again = open(main, R.id.public_title_back, HZNoticesListActivity.class);
        awaitRows(again, 20);
        assertEquals(Arrays.asList("咨询回复 unread", "问答提醒(关于复查肝功能) read"), notices(again).subList(0, 2));
        tapRow(again, 1);
        assertTrue(again.isFinishing()); // read now: handed over at once, no second changeNotice
    }

    @Test
    public void remindersOpenTheNamedDrugRecordOrTheSputumDialogAndHistoryListsPastOnes() {
        Activity reminders = open(login(), R.id.public_title_fenxiang, HZMessagesListActivity.class);
        // Three reminders show in the backend's order: the sputum reminder, then the 08:00 and
        // 06:00 drug doses.
        awaitRows(reminders, 3);
        assertEquals(Arrays.asList("请于本周内到社区医院查痰", "请按时服用08:00的药：吡嗪酰胺、乙胺丁醇", "请按时服用06:00的药：异烟肼、利福平"),
                texts(rows(reminders), R.id.title_tv));
        // A drug reminder opens the intake screen for its record, passed as the drurecid extra,
        // here 102 with its two drugs.
        tapRow(reminders, 1);
        Activity fuyao = next(reminders, HZDrugsRecordFuyaoActivity.class);
        assertEquals("102", fuyao.getIntent().getStringExtra("drurecid"));
        idleUntil(() -> rows(fuyao).size() == 2);
        assertEquals(Arrays.asList("吡嗪酰胺(Z)", "乙胺丁醇(E)"), texts(rows(fuyao), R.id.title_tv));

        // The sputum reminder opens a dialog instead of a new screen.
        tapRow(reminders, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查痰提醒", shadowOf(dialog).getTitle().toString());
        assertEquals("您好，您该查痰了！", shadowOf(dialog).getMessage().toString());

        // This screen's save action opens the reminder history, which lists five past reminders;
        // the first shows a full clock time.
        tap(reminders, R.id.public_save_tx);
        Activity history = next(reminders, HZMessagesLogListActivity.class);
        awaitRows(history, 5);
        assertEquals(Arrays.asList("请按时服用18:00的药：维生素B6", "请按时服用08:00的药：吡嗪酰胺、乙胺丁醇", "请按时服用06:00的药：异烟肼、利福平",
                "请携带痰标本到社区医院复查", "请按时服用18:00的药：维生素B6"), texts(rows(history), R.id.title_tv));
        assertEquals("17:50:00", texts(rows(history), R.id.time_tv).get(0));
    }

    @Test
    public void historyShowsAReminderStampedWithItsDayOnly() {
        Activity reminders = open(login("lisi", "654321"), R.id.public_title_fenxiang, HZMessagesListActivity.class);
        tap(reminders, R.id.public_save_tx);
        Activity history = next(reminders, HZMessagesLogListActivity.class);
        awaitRows(history, 1);
        // This user's only past reminder has a date and no clock time, so the time column shows
        // just the date five days back.
        assertEquals(LocalDate.now().minusDays(5).toString(), texts(rows(history), R.id.time_tv).get(0));
    }

    @Test
    public void handbookArticleOpensItsPageInWebActivity() throws Exception {
        Activity handbook = open(login(), R.id.huanzhebaibaoshu_layout, HZNewsListActivity.class);
        // Handbook rows carry numbers in title_tv; tapping row 1 opens the web screen titled after
        // that article and loads the infoNews page with newid 2.
        awaitRows(handbook, 3);
        assertEquals("患者百宝箱", text(handbook, R.id.public_title_tx));
        assertEquals(Arrays.asList("1.", "2.", "3."), texts(rows(handbook), R.id.title_tv));
        rows(handbook).get(1).performClick();
        WebActivity web = next(handbook, WebActivity.class);
        assertEquals("患者须知", text(web, R.id.public_title_tx));
        String url = shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl();
        assertEquals("http://app.example/frontend.php/News/infoNews?newid=2", url);
        // Fetching the same address from the backend confirms that the loaded page carries that
        // article's heading.
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("<h1>如何应对药物不良反应</h1>"));
    }

    @Test
    public void qaTabShowsTheThreadAndASentQuestionIsStored() {
        HDMainActivity main = login();
        // Tapping rb2 selects pager page 1; the Q&A fragment then loads a four-message thread.
        tap(main, R.id.rb2);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pages)).getCurrentItem());
        View chat = tab(main, ShangxueyuanFragment.class);
        idleUntil(() -> rows(chat).size() == 4);
        List<View> thread = rows(chat);
        assertEquals("医生您好，我服药后有点恶心，需要停药吗？", texts(thread, R.id.liaotian_content).get(0));
        String day = LocalDate.now().minusDays(3).toString();
        // The info line's layout depends on the sender: the patient's own message puts the name
        // before date and time, and the doctor's reply puts it after.
        assertEquals(Arrays.asList("张三 " + day + " 09:12", day + " 10:05 王医生"), texts(thread, R.id.liaotian_info_content).subList(0, 2));

        TextView input = chat.findViewById(R.id.liaotian_content_tv);
        // Sending appends the question as the fifth row and clears the input.
        input.setText("复查前需要空腹吗？");
        chat.findViewById(R.id.liaotian_submit).performClick();
        idleUntil(() -> rows(chat).size() == 5);
        assertEquals("复查前需要空腹吗？", texts(rows(chat), R.id.liaotian_content).get(4));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void imageTileShowsItsImage() {
        ImageViewActivity page = open(login(), R.id.exit_layout, ImageViewActivity.class);
        ImageView image = page.findViewById(R.id.image_view_iv);
        // The image is identified by the resource it was created from, image_view_pic.
        assertEquals(R.drawable.image_view_pic, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void newsListsHoldOnlyTheirType() {
        HDMainActivity main = login();
        // Both news tiles share one list screen, yet each shows only its own three titles; the
        // FAQ's screen title carries over to the web screen it opens, and the article address
        // arrives as the url extra.
        Activity handbook = open(main, R.id.huanzhebaibaoshu_layout, HZNewsListActivity.class);
        awaitRows(handbook, 3);
        assertEquals(Arrays.asList("结核病患者饮食指导", "如何应对药物不良反应", "服药注意事项"), texts(rows(handbook), R.id.title2_tv));
        Activity faq = open(main, R.id.changjianwenyuda_layout, HZNewsListActivity.class);
        awaitRows(faq, 3);
        assertEquals("常见问答", text(faq, R.id.public_title_tx));
        assertEquals(Arrays.asList("治疗需要多长时间？", "漏服药物怎么办？", "肺结核会传染吗？"), texts(rows(faq), R.id.title2_tv));
        rows(faq).get(0).performClick();
        WebActivity web = next(faq, WebActivity.class);
        assertEquals("常见问答", text(web, R.id.public_title_tx));
        assertEquals("http://app.example/frontend.php/News/infoNews?newid=6", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void blankQuestionIsRefusedAndNotSent() throws Exception {
        HDMainActivity main = login();
        tap(main, R.id.rb2);
        View chat = tab(main, ShangxueyuanFragment.class);
        idleUntil(() -> rows(chat).size() == 4);
        ((TextView) chat.findViewById(R.id.liaotian_content_tv)).setText("   ");
        chat.findViewById(R.id.liaotian_submit).performClick();
        assertEquals("请输入内容", awaitToast());
        JSONObject stored = new JSONObject(new String(fetch("http://server.example/frontend.php/Qa/showQa2?userid=1"), StandardCharsets.UTF_8));
        assertEquals(4, stored.getJSONArray("array").length());
    }

    @Test
    public void qaReloadWithNoRowsEmptiesTheThreadAndARowWithoutATimeStillShows() {
        HDMainActivity main = login();
        tap(main, R.id.rb2);
        ShangxueyuanFragment qa = fragment(main, ShangxueyuanFragment.class);
        View chat = qa.getView();
        idleUntil(() -> rows(chat).size() == 4);
        // replies as showQa2 hands them to the tab: an empty thread, then a message with no time
        qa.onSuccess("{\"qaid\":\"1\",\"array\":[]}", "showQa2");
        assertEquals(0, rows(chat).size());
        // A message without a time field still renders, and its info line keeps the name followed
        // by a trailing space.
        qa.onSuccess("{\"qaid\":\"1\",\"array\":[{\"qa_content\":\"好的\",\"qa_root\":\"1\",\"qa_username\":\"张三\"}]}", "showQa2");
        assertEquals(Arrays.asList("张三 "), texts(rows(chat), R.id.liaotian_info_content));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps a tile of the home tab and returns the screen it opens. */
    private static <T extends Activity> T open(HDMainActivity main, int tile, Class<T> screen) {
        // Clicks the tile inside the home fragment's view and returns the started screen of the
        // expected class.
        tab(main, HomeFragment.class).findViewById(tile).performClick();
        return next(main, screen);
    }

    private static void collectSlides(View v, List<ImageView> out) {
        // Depth-first walk: a view with the slider image id is collected, and any ViewGroup is
        // descended into, so nested pager pages are searched too.
        if (v.getId() == com.daimajia.slider.library.R.id.daimajia_slider_image) out.add((ImageView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSlides(((ViewGroup) v).getChildAt(i), out);
    }

    /** Like idleUntil, but lets the clock run, for the slider's image loader and its delayed batches. */
    private static void settle(Callable<Boolean> done) {
        idleUntil(() -> {
            // Each poll advances the main looper's clock by 50 ms so that delayed image-loading
            // batches run; plain idling never lets that time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }

    /**
     * Waits for exactly n rows, not at least n, so a list that overshoots keeps the wait going.
     */
    private static void awaitRows(Activity screen, int n) {
        idleUntil(() -> rows(screen).size() == n);
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        // Reads one TextView per row by id, keeping row order.
        for (View row : rows) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    private static List<String> notices(Activity screen) {
        List<String> out = new ArrayList<>();
        for (View row : rows(screen)) {
            // A row counts as unread while its read_img marker is visible; any other visibility
            // reads as read.
            out.add(((TextView) row.findViewById(R.id.title_tv)).getText()
                    + (row.findViewById(R.id.read_img).getVisibility() == View.VISIBLE ? " unread" : " read"));
        }
        return out;
    }

    private static void tapRow(Activity screen, int row) {
        ListView lv = ptr(screen).getRefreshableView();
        // Pull-to-refresh lists may carry header views, so the row index is shifted past them; the
        // click uses a row view freshly built by the adapter, so it works even if that row was
        // never laid out.
        int position = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
    }
}
