/*
 * Follow-up visit list and adding a visit, driven end to end through the screens. Before each test
 * a 30x20 blue PNG is written to a temp file and served by the Gallery content provider under the
 * "media" authority, so a gallery pick reads a real file. The list is then opened through login.
 * Tests act through taps, list dialogs, date pickers and photo popups, then check screen text, the
 * backend's stored JSON and the served images. The static helpers are shared with VisitsEditTest:
 * laidOut() forces a fixed 480x8000 layout so rows(), drug() and ticked() can read every row, and
 * backTo() and backFrom() replay by hand the return from a finished screen.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.ui.HZSitubiaohebingMainActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsAddActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsChatanAddActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsListActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsYaopinListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up visits, part 1: the visit list, adding a visit with its drugs, photos and sputum test. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest extends WithBackend {

    private ActivityController<HZVisitsListActivity> list;
    /**
     * Static because Robolectric creates the Gallery provider itself, and it needs the file
     * without a reference to this test; a new file is made before each test.
     */
    private static File galleryFile;

    @Before
    public void openVisitList() throws Exception {
        galleryFile = File.createTempFile("gallery", ".png");
        // A solid blue 30x20 image, so image() reports "30x20 0000ff" once the upload is served
        // back.
        BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(0, 0, 30, 20);
        ImageIO.write(img, "png", galleryFile);
        // "media" is MediaStore's authority, so the app's query for a picked image URI reaches
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        list = openList();
    }

    @After
    public void deleteGalleryFile() {
        // Each test made its own file, so each deletes it.
        galleryFile.delete();
    }

    @Test
    public void listShowsTheVisitsNewestFirstAndPagesOnPullUp() {
        // The first page holds two visits, newest first.
        assertEquals(List.of("就诊医院：朝阳社区卫生服务中心", "就诊医院：海淀区结核病防治所"), rows(list.get(), R.id.row1));
        assertEquals("就诊时间：" + LocalDate.now().minusDays(10), rows(list.get(), R.id.row2).get(0));
        // The backend has no further page, so pulling up gives a toast and the row count stays 2.
        pullUp(list.get());
        assertEquals("没有更多数据了", awaitToast());
        assertEquals(2, rows(list.get(), R.id.row1).size());
    }

    @Test
    public void addVisitWithSettingsAndTwoPhotosStoresItAndListsItFirst() throws Exception {
        HZVisitsAddActivity add = openAdd();
        // These defaults come from the stored special-medication settings that openAdd waits for.
        assertTrue(((RadioButton) add.findViewById(R.id.rd_dianj)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.rd_yes)).isChecked());
        clickItem(add, R.id.visits_add_yiyuan_layout, 2);
        assertEquals("北京胸科医院", text(add, R.id.visits_add_yiyuan));
        LocalDate day = LocalDate.now().minusDays(1);
        // The new visit's list row shows year-month-day without zero padding, so the expected text
        // is built the same way.
        String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        pickDate(add, R.id.visits_add_shijian_layout, day);
        // Tapping the row switches hospitalisation on, stored as vis_live 1.
        tap(add, R.id.visits_add_zhuyuan_layout);
        clickItem(add, R.id.visits_add_gangongneng_layout, 1);
        clickItem(add, R.id.visits_add_ctx_layout, 2);
        assertEquals("异常 未查", text(add, R.id.visits_add_gangongneng) + " " + text(add, R.id.visits_add_ctx));
        tap(add, R.id.rd_shiping);
        box(add, 4).performClick();
        box(add, 5).performClick();
        // The first slot is filled from the camera; the second slot appears only once the first
        // holds a picture.
        photo(add, R.id.visits_1_img, true);
        assertEquals(View.VISIBLE, add.findViewById(R.id.visits_2_img).getVisibility());
        photo(add, R.id.visits_2_img, false);
        JSONObject v = save(add);
        assertTrue(ShadowToast.showedToast("复诊记录添加成功"));
        assertEquals("就诊医院：北京胸科医院", rows(list.get(), R.id.row1).get(0));
        assertEquals("就诊时间：" + date, rows(list.get(), R.id.row2).get(0));
        // Traced: hospitalised gives vis_live 1, and the dialog picks give the liver and CT codes.
        // The drink mode is 1 with special medication 1. The ticked days after moving 4 to 5 give
        // vis_special_drinktime "1,5", and the 06:00 slot with its two default drugs gives "06"
        // and "11,12".
        assertEquals("1 2 0 1 1 1,5 06 11,12", fields(v, "vis_live", "vis_liver", "vis_ctx", "vis_drink_mode", "vis_special_drink",
                "vis_special_drinktime", "vis_firsttime", "vis_drugs1"));
        // vis_fu lists the photo paths comma-separated in slot order, the camera picture first.
        String[] photos = v.getString("vis_fu").split(",");
        assertEquals(2, photos.length);
        // The camera answer was a 20x10 red bitmap and the gallery file is 30x20 blue, so each
        // served file is checked against its source.
        assertEquals("20x10 ff0000", image("http://files.example" + photos[0]));
        assertEquals("30x20 0000ff", image("http://files.example" + photos[1]));
    }

    @Test
    public void addVisitWithoutHospitalOrDateIsRefused() {
        HZVisitsAddActivity add = openAdd();
        // The hospital is checked before the date; each save attempt toasts only the first missing
        // field.
        tap(add, R.id.public_save_tx);
        assertEquals("请选择医院", awaitToast());
        clickItem(add, R.id.visits_add_yiyuan_layout, 0);
        tap(add, R.id.public_save_tx);
        assertEquals("请选择就诊时间", awaitToast());
        // A refused save leaves the add screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void drugChoiceStartsFromTheLastVisitAndGoesBackToTheAddScreen() throws Exception {
        HZVisitsAddActivity add = openAdd();
        HZVisitsYaopinListActivity picker = openPicker(add);
        // The picker starts from the drugs of the last visit.
        assertEquals("06:00 异烟肼,06:00 利福平,08:00 吡嗪酰胺,08:00 乙胺丁醇,18:00 维生素B6", ticked(picker));
        // Tapping a ticked drug unticks it.
        tapDrug(picker, "06:00", "利福平");
        tapDrug(picker, "12:00", "维生素B6");
        tap(picker, R.id.public_save_tx);
        backFrom(picker, add);
        // The add screen notes that a choice came back from the picker.
        assertEquals("已选择", text(add, R.id.drugs_status_tv));
        picker = openPicker(add);
        // Reopened, the picker shows the choice the add screen kept, not the last visit's drugs.
        assertEquals("06:00 异烟肼,08:00 吡嗪酰胺,08:00 乙胺丁醇,12:00 维生素B6,18:00 维生素B6", ticked(picker));
        tapDrug(picker, "12:00", "维生素B6");
        // 07:00 becomes the early slot and clears 06:00 异烟肼, as only one early slot keeps drugs.
        tapDrug(picker, "07:00", "利福平");
        assertEquals("07:00 利福平,08:00 吡嗪酰胺,08:00 乙胺丁醇,18:00 维生素B6", ticked(picker));
        tap(picker, R.id.public_save_tx);
        backFrom(picker, add);
        clickItem(add, R.id.visits_add_yiyuan_layout, 0);
        pickDate(add, R.id.visits_add_shijian_layout, LocalDate.now());
        // The two spaces come from vis_drugs3 being empty once the 12:00 pick was removed.
        assertEquals("07 12 13,14  19", fields(save(add), "vis_firsttime", "vis_drugs1", "vis_drugs2", "vis_drugs3", "vis_drugs4"));
    }

    @Test
    public void pickerRefusesAConflictAndKeepsOneEarlySlot() {
        HZVisitsYaopinListActivity picker = openPicker(openAdd());
        // 链霉素 is ticked here, so the later 12:00 左氧氟沙星 is refused with a toast and stays unticked.
        tapDrug(picker, "08:00", "氯法齐明");
        tapDrug(picker, "08:00", "链霉素");
        tapDrug(picker, "12:00", "左氧氟沙星");
        assertEquals("左氧氟沙星跟链霉素冲突", awaitToast());
        // 05:00 becomes the early slot, clearing the 06:00 defaults, while the 08:00 picks stay.
        tapDrug(picker, "05:00", "吡嗪酰胺");
        assertEquals("05:00 吡嗪酰胺,08:00 吡嗪酰胺,08:00 乙胺丁醇,08:00 链霉素,08:00 氯法齐明,18:00 维生素B6", ticked(picker));
    }

    @Test
    public void pickerOffersEmptyStomachDrugsEarlyOnlyAndSpecialDrugsOnlyWhenSpecialMedicationIsOn() {
        HZVisitsAddActivity add = openAdd();
        HZVisitsYaopinListActivity picker = openPicker(add);
        // 异烟肼 can be ticked at 07:00 but not at 08:00, and 对氨基水杨酸 at 05:00 but not at 12:00.
        assertTrue(drug(picker, "07:00", "异烟肼").isEnabled());
        assertFalse(drug(picker, "08:00", "异烟肼").isEnabled());
        assertTrue(drug(picker, "05:00", "对氨基水杨酸").isEnabled());
        assertFalse(drug(picker, "12:00", "对氨基水杨酸").isEnabled());
        // Back leaves the picker without saving.
        tap(picker, R.id.public_title_back);
        // Turning special medication off disables 对氨基水杨酸 even at 05:00, while 吡嗪酰胺 stays
        // available.
        tap(add, R.id.rd_no);
        picker = openPicker(add);
        assertFalse(drug(picker, "05:00", "对氨基水杨酸").isEnabled());
        assertTrue(drug(picker, "05:00", "吡嗪酰胺").isEnabled());
    }

    @Test
    public void specialDaysAreAtMostTwoAndThreeDaysApart() {
        HZVisitsAddActivity add = openAdd();
        // Two special days at least three days apart, counting around the week. From 1 and 4 every
        // other box is disabled. With only 5 ticked, days 1 (5 wraps to 1 in three days) and 2 are
        // enabled, while 3, two days from 5, stays disabled.
        assertEquals("1+ 2- 3- 4+ 5- 6- 7-", days(add));
        box(add, 4).performClick();
        assertEquals("1+ 2- 3- 4 5 6- 7-", days(add));
        box(add, 5).performClick();
        assertEquals("1+ 2- 3- 4- 5+ 6- 7-", days(add));
        box(add, 1).performClick();
        assertEquals("1 2 3- 4- 5+ 6- 7-", days(add));
    }

    @Test
    public void sputumTestFromTheAddScreenIsStoredWithItsPhotosAndShown() throws Exception {
        HZVisitsAddActivity add = openAdd();
        tap(add, R.id.visits_add_tanjian_layout);
        HZVisitsChatanAddActivity sputum = next(add, HZVisitsChatanAddActivity.class);
        pickDate(sputum, R.id.visits_add_chatan_time_layout, LocalDate.now().minusDays(2));
        tap(sputum, R.id.visits_tanjian_tantupian_yangxing);
        tap(sputum, R.id.visits_tanjian_tanpeiyang_yinxing);
        type(sputum, R.id.visits_tanjian_tantupian_desc_tv, "抗酸杆菌+");
        type(sputum, R.id.visits_tanjian_tanpeiyang_desc_tv, "培养阴性");
        photo(sputum, R.id.visits_tanjian_tantupian_iv, true);
        photo(sputum, R.id.visits_tanjian_tanpeiyang_iv, false);
        tap(sputum, R.id.public_save_tx);
        // The screen finishes itself once the save reply arrives.
        idleUntil(sputum::isFinishing);
        // The add screen started the sputum screen for a result, so its result, carrying the new
        // record's id, is delivered.
        backFrom(sputum, add);
        assertEquals("阳性", text(add, R.id.visits_add_tanjian));
        // The result intent's "id" extra names the sputum record just stored.
        JSONObject s = json("Sputum/infoSputum?spurecid=" + shadowOf(sputum).getResultIntent().getStringExtra("id"));
        // The two results and the two remarks are stored in the order they were entered.
        assertEquals("1 2 抗酸杆菌+ 培养阴性", fields(s, "spurec_type", "spurec_type2", "spurec_remark", "spurec_remark2"));
        // Sputum photos are fetched from a different host than visit photos.
        assertEquals("20x10 ff0000", image("http://images.example" + s.getString("spurec_fu1")));
        assertEquals("30x20 0000ff", image("http://images.example" + s.getString("spurec_fu2")));
    }

    // ---- helpers (the visit-editing tests use them too)

    /** From the launcher: log in, home tile, hub, visit list with its first page shown. */
    static ActivityController<HZVisitsListActivity> openList() throws Exception {
        // login() returns the main screen after signing in.
        Activity main = login();
        tap(main, R.id.situbiaohebing_layout);
        Activity hub = next(main, HZSitubiaohebingMainActivity.class);
        tap(hub, R.id.situ_visits_layout);
        ActivityController<HZVisitsListActivity> list = follow(hub, HZVisitsListActivity.class);
        // Two rows make the whole first page, so the list is ready once they are there.
        idleUntil(() -> rows(list.get(), R.id.row1).size() == 2);
        return list;
    }

    /** Like next(), but keeps the controller so the screen can be covered and shown again. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // controller() wraps the activity that next() found.
        return controller(next(from, type));
    }

    /** The screen shows again after done finished (with done's result if it was started for one). */
    static void backTo(ActivityController<?> screen, Activity done, boolean forResult) {
        assertTrue(done.isFinishing());
        // Pausing and stopping first matches Android's order; any result is then delivered while
        // the screen is stopped, before it restarts and resumes.
        screen.pause().stop();
        if (forResult) backFrom(done, screen.get());
        screen.restart().resume();
    }

    /** Feeds the finished screen's result to the screen that started it. */
    static void backFrom(Activity done, Activity caller) {
        assertTrue(done.isFinishing());
        // Passing done's own intent lets Robolectric find the request code that the caller used
        // when it started done.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private HZVisitsAddActivity openAdd() {
        // On the list screen the title's save button opens the add screen.
        tap(list.get(), R.id.public_save_tx);
        HZVisitsAddActivity add = next(list.get(), HZVisitsAddActivity.class);
        // the stored special days and drink mode arrive in two replies
        idleUntil(() -> box(add, 4).isChecked() && (((RadioButton) add.findViewById(R.id.rd_dianj)).isChecked()
                || ((RadioButton) add.findViewById(R.id.rd_shiping)).isChecked()));
        return add;
    }

    /** Saves the visit, returns to the list and answers the stored visit of its (new) first row. */
    private JSONObject save(Activity add) throws Exception {
        tap(add, R.id.public_save_tx);
        idleUntil(add::isFinishing);
        backTo(list, add, true);
        // The new visit makes three rows.
        idleUntil(() -> rows(list.get(), R.id.row1).size() == 3);
        laidOut(list.get()).getChildAt(1).findViewById(R.id.row2_button).performClick();
        // The visit id is read from the intent that the row's button started, without running that
        // screen.
        return json("Visit/infoVisit?visid=" + shadowOf(list.get()).getNextStartedActivity().getStringExtra("visitid"));
    }

    private static HZVisitsYaopinListActivity openPicker(Activity add) {
        tap(add, R.id.visits_add_shiyongyaopin_layout);
        HZVisitsYaopinListActivity picker = next(add, HZVisitsYaopinListActivity.class);
        // Same wait as drugs(): more than 50 laid-out children means the time slots are filled.
        idleUntil(() -> laidOut(picker).getChildCount() > 50);
        return picker;
    }

    static CheckBox box(Activity a, int day) {
        // The day boxes have ids checkbox1 to checkbox7 and are looked up by name.
        return a.findViewById(a.getResources().getIdentifier("checkbox" + day, "id", a.getPackageName()));
    }

    /** Day boxes: "+" checked, "-" disabled. */
    static String days(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= 7; d++) {
            // Each box gives three states: "+" ticked, nothing when enabled but unticked, and "-"
            // when disabled.
            sb.append(d > 1 ? " " : "").append(d).append(box(a, d).isChecked() ? "+" : box(a, d).isEnabled() ? "" : "-");
        }
        return sb.toString();
    }

    /** Taps the view, waits for its list dialog and clicks the item. */
    static void clickItem(Activity a, int id, int item) {
        // The previous dialog is kept so the wait sees a new dialog, not one left over from an
        // earlier step.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(a, id);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Running the main looper lets work posted by the item click finish before the caller
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a photo slot, picks camera or gallery in its popup and answers as Android does. */
    static void photo(Activity a, int slot, boolean camera) {
        tap(a, slot);
        // The camera/gallery popup is the last view added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(camera ? R.id.tvTakePhoto : R.id.tvSelectPhoto).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        Intent answer;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            // A camera result with the bitmap in the "data" extra, the thumbnail form of
            // ACTION_IMAGE_CAPTURE.
            answer = new Intent().putExtra("data", b);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // The answer is the picked URI plus "/7"; Gallery returns the temp file for any URI.
            answer = new Intent().setData(Uri.withAppendedPath(asked.getData(), "7"));
        }
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    static ListView laidOut(Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
        // A fixed 480x8000 size lets the list create every row of these short lists, since a
        // ListView only has children for the rows that fit.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        return lv;
    }

    /** The list's rows as laid out on screen: the text of the given view in each row. */
    static List<String> rows(Activity a, int id) {
        List<String> out = new ArrayList<>();
        ListView lv = laidOut(a);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(id);
            // Rows without the view are skipped.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** A drug's row under a dose time in a drug list, as laid out on screen. */
    static View drug(Activity a, String time, String name) {
        ListView lv = laidOut(a);
        String section = "";
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.title_tv);
            if (t == null) continue;
            String s = t.getText().toString();
            // A title like "06:00" starts a section; later titles are drug names in it, so a drug
            // is matched only under the requested time.
            if (s.matches("\\d\\d:00")) section = s;
            else if (section.equals(time) && s.equals(name)) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + time + " " + name);
    }

    /** Taps an enabled drug row as a finger does. */
    static void tapDrug(Activity a, String time, String name) {
        View row = drug(a, time, name);
        // A disabled row is reported here rather than clicked, since a finger could not tap it.
        assertTrue(time + " " + name + " is disabled", row.isEnabled());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ticked drugs of a drug list, "time name" in list order. */
    static String ticked(Activity a) {
        ListView lv = laidOut(a);
        List<String> out = new ArrayList<>();
        String section = "";
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.title_tv);
            ImageView iv = lv.getChildAt(i).findViewById(R.id.xuanze_tv);
            if (t == null) continue;
            // A row whose tick icon is hidden is a time header and becomes the current section.
            if (iv.getVisibility() != View.VISIBLE) section = t.getText().toString();
            else if (shows(iv, R.drawable.xuan)) out.add(section + " " + t.getText());
        }
        return String.join(",", out);
    }

    /** Whether the image view shows the drawable resource. */
    static boolean shows(ImageView iv, int drawable) {
        // Robolectric records the resource id a drawable was created from; this compares it with
        // the expected one.
        return shadowOf(iv.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The backend's stored record: the "array" of a GET answer. */
    static JSONObject json(String call) throws Exception {
        // The backend wraps the record in "array".
        return new JSONObject(new String(fetch("http://server.example/frontend.php/" + call), StandardCharsets.UTF_8))
                .getJSONObject("array");
    }

    static String fields(JSONObject o, String... keys) {
        List<String> out = new ArrayList<>();
        // optString gives an empty string for a missing key, so an absent field still takes its
        // place in the line.
        for (String k : keys) out.add(o.optString(k));
        return String.join(" ", out);
    }

    /** A served picture: "WxH rrggbb" of its pixel (5,5). */
    static String image(String url) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(fetch(url)));
        // Masking with 0xffffff drops alpha and %06x pads to six digits, so pure red reads
        // "ff0000".
        return img.getWidth() + "x" + img.getHeight() + " " + String.format("%06x", img.getRGB(5, 5) & 0xffffff);
    }

    /** The media store as the gallery answers it: one picture, a file on disk. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // One DATA column and one row holding the temp file's path, for any URI or projection.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {galleryFile.getAbsolutePath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not used and do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
