/*
 * Follow-up visit screens, driven as a user would drive them, starting from a stored visit. Before
 * each test the app logs in, opens the visit list and opens its newest visit. Both screens are
 * kept as ActivityControllers, so a screen can be paused and resumed again when a screen it
 * started finishes. Tests read what the screens show, change values through taps and list dialogs,
 * and save. They then check the reopened screen and the backend's stored record fetched with
 * json(). openVisit() and drugs() wait with idleUntil until the replies or rows have arrived, so
 * callers can read views straight away.
 */
package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.velriria.yyhuanzhe.ui.HZVisitsChatanAddActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsChatanInfoActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsInfoActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsListActivity;
import com.velriria.yyhuanzhe.ui.HZVisitsYaopinUpdateListActivity;
import com.velriria.yyhuanzhe.ui.ImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static com.velriria.yyhuanzhe.VisitsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Follow-up visits, part 2: view and edit a visit, its drugs and its sputum test, and see its photos. */
@RunWith(RobolectricTestRunner.class)
public class VisitsEditTest extends WithBackend {

    /**
     * Set afresh by openNewestVisit before each test; the controller lets backTo pause and resume
     * the list.
     */
    private ActivityController<HZVisitsListActivity> list;
    private ActivityController<HZVisitsInfoActivity> info;

    /** Logged in, the visit list's first row (the newest visit) opened. */
    @Before
    public void openNewestVisit() throws Exception {
        list = openList();
        info = openVisit();
    }

    @Test
    public void visitShowsItsStoredValuesAndPhotos() {
        HZVisitsInfoActivity v = info.get();
        // The stored visit is dated ten days before today, so the expected date is computed from
        // LocalDate.now() rather than fixed.
        assertEquals("就诊医院：朝阳社区卫生服务中心 就诊时间：" + LocalDate.now().minusDays(10) + " 阴性 正常 正常",
                String.join(" ", text(v, R.id.visits_com_name_tv), text(v, R.id.visits_time_tv), text(v, R.id.visits_chatan_tv),
                        text(v, R.id.visits_gangongneng_tv), text(v, R.id.visits_ctx_tv)));
        // Hospitalisation is read from which drawable its icon shows, not from a checkbox.
        assertFalse(hospitalised(v));
        assertTrue(((RadioButton) v.findViewById(R.id.rd_dianj)).isChecked());
        assertTrue(((RadioButton) v.findViewById(R.id.rd_yes)).isChecked());
        // Days 1 and 4 are the stored special days; every other box is disabled.
        assertEquals("1+ 2- 3- 4+ 5- 6- 7-", days(v));
        // Photos load asynchronously; shown() gives "" until the 64x48 stored picture arrives.
        idleUntil(() -> shown(v.findViewById(R.id.visits_1_img)).equals("64x48"));
        idleUntil(() -> shown(v.findViewById(R.id.visits_2_img)).equals("64x48"));
        // The visit has two photos, so the third slot stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.visits_3_img).getVisibility());
    }

    @Test
    public void editedVisitIsStoredAndShownWhenOpenedAgain() throws Exception {
        HZVisitsInfoActivity v = info.get();
        tap(v, R.id.visits_zhuyuan_iv);
        // Dialog item 1 for liver function and item 2 for the CT, read back as the text asserted
        // after reopening.
        clickItem(v, R.id.visits_gangongneng_tv, 1);
        clickItem(v, R.id.visits_ctx_tv, 2);
        tap(v, R.id.rd_shiping);
        // Unticking day 4 frees days 4 and 5; ticking 5 makes it the second special day, giving
        // "4- 5+".
        box(v, 4).performClick();
        box(v, 5).performClick();
        tap(v, R.id.public_save_tx);
        assertEquals("修改成功", awaitToast());
        tap(v, R.id.public_title_back);
        // The list did not start the info screen for a result, so false; the list is only paused
        // and resumed so it reloads.
        backTo(list, v, false);
        // The visit is opened again from the refreshed list, so the values below come from the
        // backend, not from the old screen.
        HZVisitsInfoActivity again = openVisit().get();
        assertEquals("异常 未查", text(again, R.id.visits_gangongneng_tv) + " " + text(again, R.id.visits_ctx_tv));
        assertTrue(hospitalised(again));
        assertTrue(((RadioButton) again.findViewById(R.id.rd_shiping)).isChecked());
        assertEquals("1+ 2- 3- 4- 5+ 6- 7-", days(again));
    }

    @Test
    public void tappedPhotoOpensFullScreen() {
        tap(info.get(), R.id.visits_2_img);
        // next() returns the activity that the tap started.
        ImageActivity full = next(info.get(), ImageActivity.class);
        // The full-screen screen gets the photo's complete address in its "url" extra.
        assertEquals("http://files.example/uploads/visit/2_1.png", full.getIntent().getStringExtra("url"));
        idleUntil(() -> shown(full.findViewById(R.id.image)).equals("64x48"));
    }

    @Test
    public void visitDrugsAreShownAndAChangeIsStoredPerSlot() throws Exception {
        assertEquals("06:00 异烟肼,06:00 利福平,08:00 吡嗪酰胺,08:00 乙胺丁醇,18:00 维生素B6", ticked(drugs(R.id.visits_yaopin_tv)));
        Activity change = drugs(R.id.change_yaopin);
        // Ticking a drug at 05:00 drops both 06:00 ticks, because only one early slot keeps drugs.
        tapDrug(change, "05:00", "乙胺丁醇");
        assertEquals("05:00 乙胺丁醇,08:00 吡嗪酰胺,08:00 乙胺丁醇,18:00 维生素B6", ticked(change));
        // The 07:00 pick in turn clears 05:00; the next taps untick 08:00 乙胺丁醇 and add 08:00 氯法齐明
        // and 12:00 左氧氟沙星.
        tapDrug(change, "07:00", "利福平");
        tapDrug(change, "08:00", "乙胺丁醇");
        tapDrug(change, "08:00", "氯法齐明");
        tapDrug(change, "12:00", "左氧氟沙星");
        tap(change, R.id.public_save_tx);
        assertEquals("修改成功", awaitToast());
        // After the save the drug screen finishes itself.
        assertTrue(change.isFinishing());
        // Opening the drugs again reloads them, so this shows what was stored.
        assertEquals("07:00 利福平,08:00 吡嗪酰胺,08:00 氯法齐明,12:00 左氧氟沙星,18:00 维生素B6", ticked(drugs(R.id.visits_yaopin_tv)));
        // vis_firsttime holds the early slot's hour "07". Each of vis_drugs1 to vis_drugs4 holds
        // one slot's comma-joined codes in time order (early, 08:00, 12:00, 18:00), so the two
        // 08:00 drugs show as one field.
        assertEquals("07 12 13,1 17 19", fields(json("Visit/infoVisit?visid=2"), "vis_firsttime", "vis_drugs1", "vis_drugs2",
                "vis_drugs3", "vis_drugs4"));
    }

    @Test
    public void editedSputumResultShowsOnTheVisit() throws Exception {
        tap(info.get(), R.id.visits_chatan_tv);
        HZVisitsChatanAddActivity sputum = next(info.get(), HZVisitsChatanAddActivity.class);
        // The screen opens with the visit's existing sputum record, whose smear photo is 48x48.
        idleUntil(() -> shown(sputum.findViewById(R.id.visits_tanjian_tantupian_dis_iv)).equals("48x48"));
        assertEquals("未见抗酸杆菌", text(sputum, R.id.visits_tanjian_tantupian_desc_tv));
        // Only the culture result is changed; the smear result and remark are left as loaded.
        tap(sputum, R.id.visits_tanjian_tanpeiyang_yangxing);
        tap(sputum, R.id.public_save_tx);
        // The screen finishes only after the save reply arrives, so idleUntil waits rather than
        // asserting at once.
        idleUntil(sputum::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        // The info screen did not start this one for a result; its resume reloads the visit, which
        // then shows 阳性.
        backTo(info, sputum, false);
        idleUntil(() -> text(info.get(), R.id.visits_chatan_tv).equals("阳性"));
        // The visit's vis_spuid is read after the save, so it names the record that the edit
        // produced.
        String spuid = json("Visit/infoVisit?visid=2").getString("vis_spuid");
        // The smear result and remark from the old record are kept next to the new culture result.
        assertEquals("2 1 未见抗酸杆菌", fields(json("Sputum/infoSputum?spurecid=" + spuid), "spurec_type", "spurec_type2", "spurec_remark"));
        // The smear photo shown from the old record goes with the new one (its size: Robolectric's
        // legacy graphics keep no pixels for a decoded stream).
        assertTrue(image("http://images.example" + json("Sputum/infoSputum?spurecid=" + spuid).getString("spurec_fu1")).startsWith("48x48"));
    }

    @Test
    public void sputumTestIsShownReadOnlyByItsId() {
        // Started straight from an intent with spurecid "2", with no navigation needed.
        Activity s = start(new Intent(RuntimeEnvironment.getApplication(), HZVisitsChatanInfoActivity.class).putExtra("spurecid", "2"));
        // The date text fills only when the reply arrives, so an empty text means still loading.
        idleUntil(() -> !text(s, R.id.visits_tanjian_add_tv).isEmpty());
        assertEquals(LocalDate.now().minusDays(10) + " 阴性 未见抗酸杆菌 未查", String.join(" ", text(s, R.id.visits_tanjian_add_tv),
                text(s, R.id.visits_tanjian_tantupian_yinxing), text(s, R.id.visits_tanjian_tantupian_desc_tv),
                text(s, R.id.visits_tanjian_tanpeiyang_yinxing)));
        idleUntil(() -> shown(s.findViewById(R.id.visits_tanjian_tantupian_iv)).equals("48x48"));
        // This record has no culture photo, so its image view stays hidden.
        assertEquals(View.GONE, s.findViewById(R.id.visits_tanjian_tanpeiyang_iv).getVisibility());
    }

    // ---- helpers

    /** Opens the list's first row with its button and waits for the visit to load. */
    private ActivityController<HZVisitsInfoActivity> openVisit() {
        // The current number of infoVisit replies, counted so the wait below sees the two new
        // ones.
        int before = replies("infoVisit");
        // The first visit row is child 1 of the laid-out list.
        laidOut(list.get()).getChildAt(1).findViewById(R.id.row2_button).performClick();
        ActivityController<HZVisitsInfoActivity> c = follow(list.get(), HZVisitsInfoActivity.class);
        // the screen loads the visit in onCreate and again in onResume; both replies fill it
        idleUntil(() -> replies("infoVisit") == before + 2);
        return c;
    }

    /** Opens the visit's drug list from the given view and waits for its rows. */
    private Activity drugs(int id) {
        tap(info.get(), id);
        Activity a = next(info.get(), HZVisitsYaopinUpdateListActivity.class);
        // laidOut's 8000-pixel height makes the list build its rows at once, so more than 50
        // children means the time slots and drugs are there.
        idleUntil(() -> laidOut(a).getChildCount() > 50);
        return a;
    }

    private static boolean hospitalised(Activity a) {
        // Hospitalised when the icon was created from R.drawable.xuan.
        return shows(a.findViewById(R.id.visits_zhuyuan_iv), R.drawable.xuan);
    }

    /** Size of the picture an image view shows ("" while it shows none). */
    private static String shown(ImageView iv) {
        Drawable d = iv.getDrawable();
        // Only a BitmapDrawable gives a pixel size; any other drawable, or none, gives "".
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
    }
}
