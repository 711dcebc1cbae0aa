/*
 * Drives the patient app's drug-intake screens in Robolectric against the test backend. Each test
 * logs in, opens the intake list, switches day slots, and opens a record's detail or intake
 * screen. The helpers wait on counted showDrugsrecord replies and on drug rows appearing, so every
 * tap lands on loaded data. Rows are read back as time-plus-state or drug-plus-tick strings and
 * compared with fixed lists. Saved results are checked again by fetching the record straight from
 * the backend, which is where the drurec_all, drurec_state and array1 values come from.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velriria.yyhuanzhe.ui.CustomRecordActivity;
import com.velriria.yyhuanzhe.ui.HDMainActivity;
import com.velriria.yyhuanzhe.ui.HZDrugsRecordFuyaoActivity;
import com.velriria.yyhuanzhe.ui.HZDrugsRecordInfoActivity;
import com.velriria.yyhuanzhe.ui.HZDrugsRecordListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the seven-day intake list, a record's details, ticking the drugs taken, the intake video. */
@RunWith(RobolectricTestRunner.class)
public class DrugRecordsTest extends WithBackend {

    @Test
    public void listShowsTodaysRecordsAndAnotherDayOnTap() {
        Activity list = openList();
        // The grugs6 slot is today: its day label must equal today's day of month, and all three
        // of its rows start untaken.
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), text(list, R.id.grugs6_day_tv));
        assertEquals(Arrays.asList("06:00 未服药", "08:00 未服药", "18:00 未服药"), states(list));
        // Switching to the grugs5 slot reloads the rows; there the 06:00 and 08:00 records are
        // already taken and 18:00 is not.
        showDay(list, R.id.grugs5_time_layout);
        assertEquals(Arrays.asList("06:00 已服药", "08:00 已服药", "18:00 未服药"), states(list));
    }

    @Test
    public void detailsOfATakenRecordTickTheDrugsTaken() {
        Activity list = openList();
        showDay(list, R.id.grugs5_time_layout);
        // Row 1 of the grugs5 slot is its 08:00 record, so the detail screen's time label pairs
        // yesterday's date with that time.
        Activity info = open(list, 1, HZDrugsRecordInfoActivity.class);
        assertEquals(Arrays.asList("吡嗪酰胺(Z) ticked", "乙胺丁醇(E) unticked"), drugs(info));
        assertEquals(LocalDate.now().minusDays(1) + " 08:00", text(info, R.id.time_tv));
    }

    @Test
    public void tickedDrugsAreSavedAndTheRecordShowsTaken() throws Exception {
        Activity list = openList();
        // Row 0 of today is the untaken 06:00 record, id 101 at the backend, so the intake screen
        // opens with both drugs ticked and the save action visible.
        Activity fuyao = open(list, 0, HZDrugsRecordFuyaoActivity.class);
        assertEquals(Arrays.asList("异烟肼(H) ticked", "利福平(R) ticked"), drugs(fuyao));
        assertEquals(View.VISIBLE, fuyao.findViewById(R.id.public_save_tx).getVisibility());
        // With both drugs unticked, saving is refused with a prompt to choose the drugs taken.
        tapDrug(fuyao, 0);
        tapDrug(fuyao, 1);
        tap(fuyao, R.id.public_save_tx);
        assertEquals("请选择所服药品", awaitToast());
        // Re-ticking only the second drug leaves one ticked drug; this save succeeds and closes
        // the screen.
        tapDrug(fuyao, 1);
        assertEquals(Arrays.asList("异烟肼(H) unticked", "利福平(R) ticked"), drugs(fuyao));
        tap(fuyao, R.id.public_save_tx);
        assertEquals("服药记录保存成功", awaitToast());
        assertTrue(fuyao.isFinishing());
        // Reloading today shows 06:00 as taken, and the backend's array1 for record 101 now holds
        // a single entry.
        showDay(list, R.id.grugs6_time_layout);
        assertEquals(Arrays.asList("06:00 已服药", "08:00 未服药", "18:00 未服药"), states(list));
        assertEquals("[\"12\"]", record("101").getJSONArray("array1").toString());
    }

    @Test
    public void intakeVideoIsFilmedUploadedAndTakesTheRecord() throws Exception {
        Activity list = openList();
        // On the grugs4 slot the 06:00 record is the day's first dose, so the intake screen offers
        // filming instead of saving.
        showDay(list, R.id.grugs4_time_layout);
        Activity fuyao = open(list, 0, HZDrugsRecordFuyaoActivity.class);
        assertEquals(View.VISIBLE, fuyao.findViewById(R.id.public_video_tx).getVisibility());
        assertEquals(View.GONE, fuyao.findViewById(R.id.public_save_tx).getVisibility());
        // The second drug is unticked before filming, so the uploaded record ends with one entry
        // in array1.
        tapDrug(fuyao, 1);
        tap(fuyao, R.id.public_video_tx);
        Activity recorder = next(fuyao, CustomRecordActivity.class);

        // The recorder screen asks the camera for a result; the test answers it with a small file
        // of made-up bytes written under the app's files directory.
        ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        byte[] video = "\0\0\0\u0018ftypmp42 intake video".getBytes(StandardCharsets.ISO_8859_1);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_0001.mp4");
        Files.write(file.toPath(), video);
        // Delivering RESULT_OK with the file's URI hands the filmed file to the recorder, which
        // uploads it and closes on success.
        shadowOf(recorder).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("服药视频上传成功", awaitToast());
        assertTrue(recorder.isFinishing());

        // After the upload the reloaded slot shows the first record taken, record 107 holds one
        // entry, and its stored video matches the written bytes byte for byte.
        showDay(list, R.id.grugs4_time_layout);
        assertEquals("06:00 已服药", states(list).get(0));
        assertEquals("[\"11\"]", record("107").getJSONArray("array1").toString());
        assertArrayEquals(video, fetch("http://server.example/uploads/video/107.mp4"));
    }

    /** The app sends all "1" only when every drug of the record is ticked; the server keeps it. */
    @Test
    public void allIsOneOnlyWhenEveryDrugIsTicked() throws Exception {
        // Saving record 101 with its first drug unticked still succeeds, but stores drurec_all as
        // "0".
        Activity list = openList();
        Activity fuyao = open(list, 0, HZDrugsRecordFuyaoActivity.class);
        tapDrug(fuyao, 0);
        tap(fuyao, R.id.public_save_tx);
        assertEquals("服药记录保存成功", awaitToast());
        assertEquals("0", record("101").getJSONObject("array").getString("drurec_all"));

        // Row 1 is the 08:00 record 102; its save can succeed only because 101 was just taken, and
        // with every drug still ticked it stores drurec_all as "1".
        showDay(list, R.id.grugs6_time_layout);
        fuyao = open(list, 1, HZDrugsRecordFuyaoActivity.class);
        tap(fuyao, R.id.public_save_tx);
        assertEquals("服药记录保存成功", awaitToast());
        assertEquals("1", record("102").getJSONObject("array").getString("drurec_all"));
    }

    @Test
    public void anEarlierUntakenRecordMustBeTakenFirst() throws Exception {
        // Saving the 08:00 record while 06:00 is still untaken is refused with a prompt to take
        // the earlier dose first; the screen stays open and record 102's backend state keeps its
        // seeded value.
        Activity list = openList();
        Activity fuyao = open(list, 1, HZDrugsRecordFuyaoActivity.class);
        tap(fuyao, R.id.public_save_tx);
        assertEquals("请先服上顿药品", awaitToast());
        assertFalse(fuyao.isFinishing());
        assertEquals("1", record("102").getJSONObject("array").getString("drurec_state"));
    }

    @Test
    public void notTheDaysFirstDoseSavesInsteadOfFilming() {
        Activity list = openList();
        // Row 1 of the grugs4 slot is a later dose of that day, so the save action shows and the
        // film action is hidden, the reverse of its 06:00 row.
        showDay(list, R.id.grugs4_time_layout);
        Activity fuyao = open(list, 1, HZDrugsRecordFuyaoActivity.class);
        assertEquals(View.VISIBLE, fuyao.findViewById(R.id.public_save_tx).getVisibility());
        assertEquals(View.GONE, fuyao.findViewById(R.id.public_video_tx).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    private static Activity openList() {
        // Logs in, taps the drug-record tile, and returns the list only after both of its initial
        // loads have answered.
        HDMainActivity main = login();
        tap(main, R.id.main_drugsrecord_layout);
        Activity list = next(main, HZDrugsRecordListActivity.class);
        awaitReplies("showDrugsrecord", 2); // onCreate and onResume both load; settle before tapping a day
        return list;
    }

    /** Taps a day slot and waits for its records. */
    private static void showDay(Activity list, int slot) {
        // Counting replies before the tap makes the wait target exactly one new reply; a fixed
        // count would pass at once on replies already received.
        int before = replies("showDrugsrecord");
        tap(list, slot);
        awaitReplies("showDrugsrecord", before + 1);
    }

    /** Taps "详情" on a row of the list and returns the loaded screen it opens. */
    private static <T extends Activity> T open(Activity list, int row, Class<T> screen) {
        // Clicks the row's title3_tv view, then waits until the opened screen shows drug rows, so
        // callers never read an empty list while the record is still loading.
        rows(list).get(row).findViewById(R.id.title3_tv).performClick();
        T opened = next(list, screen);
        idleUntil(() -> !drugs(opened).isEmpty());
        return opened;
    }

    private static void tapDrug(Activity screen, int row) {
        rows(screen).get(row).performClick();
    }

    private static void awaitReplies(String type, int n) {
        idleUntil(() -> replies(type) >= n);
    }

    private static List<String> states(Activity list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(R.id.title_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.title2_tv)).getText());
        }
        return out;
    }

    private static List<String> drugs(Activity screen) {
        List<String> out = new ArrayList<>();
        for (View row : rows(screen)) {
            // Tick state comes from the drawable resource the row's image was created from; any
            // image other than the two tick states prints "?", so an unexpected image fails the
            // list comparison.
            int art = shadowOf(((ImageView) row.findViewById(R.id.xuanze_tv)).getDrawable()).getCreatedFromResId();
            out.add(((TextView) row.findViewById(R.id.title_tv)).getText()
                    + (art == R.drawable.xuan ? " ticked" : art == R.drawable.xuan2 ? " unticked" : " ?"));
        }
        return out;
    }

    /** The record as the backend now holds it (Drugs/infoDrugs). */
    private static JSONObject record(String id) throws Exception {
        // Queries the backend's infoDrugs endpoint for the record id and parses the UTF-8 body as
        // JSON, so assertions see the stored state rather than what the screen shows.
        return new JSONObject(new String(fetch("http://server.example/frontend.php/Drugs/infoDrugs?drurecid=" + id),
                StandardCharsets.UTF_8));
    }
}
