/*
 * Robolectric tests that drive the account screens through AppDriver, starting from the launcher,
 * against the backend that WithBackend provides. Each test logs in, either with login() or
 * submitLogin. It reaches the profile, condition, doctor, password and about screens through the
 * personal tab's tiles using openFromPersonalTab. Replies are awaited on the main looper with
 * idleUntil, and toasts are read with awaitToast or soleToast. Both reset the toast record, so
 * each later save is counted afresh.
 */
package com.velriria.yyhuanzhe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velriria.yyhuanzhe.fragment.PersonalCenterFragment;
import com.velriria.yyhuanzhe.ui.HDMainActivity;
import com.velriria.yyhuanzhe.ui.HZForgotPasswordActivity;
import com.velriria.yyhuanzhe.ui.HZLoginActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalBingqingxinxiActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalGerenshezhiActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalGuanyuruanjianActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalUpdatePasswordActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalWodeyishengActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;


import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: log in, main tabs, profile, condition, doctor, passwords, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithBackend {

    /** From the launcher, types zhangsan and the password, and submits. */
    private static Activity submitLogin(String password) {
        // Unlike AppDriver.login, this gives no camera grant and starts no main screen, so each
        // caller decides both.
        Activity login = launch();
        type(login, R.id.login_name_et, "zhangsan");
        type(login, R.id.login_password_et, password);
        tap(login, R.id.login_submit_tv);
        return login;
    }

    /** Taps rb3 and then the personal tab's tile, and starts the screen it opens. */
    private static <T extends Activity> T openFromPersonalTab(HDMainActivity main, int tile, Class<T> expected) {
        // The tile sits in the fragment's view rather than the activity's, so it is found and
        // clicked there; next then waits for the intent the click produced, checks its class and
        // starts it.
        personalTab(main).findViewById(tile).performClick();
        return next(main, expected);
    }

    private static View personalTab(HDMainActivity main) {
        // The tap moves the pager to the third page, as a user would, before the fragment's view
        // is looked up by its type.
        tap(main, R.id.rb3);
        return tab(main, PersonalCenterFragment.class);
    }

    /** The toast a save shows, checked to be the only one (no failure toast ahead of the reply). */
    private static String soleToast() {
        // Waiting for a toast and then asserting a count of one catches any failure toast shown
        // ahead of the reply's toast.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, ShadowToast.shownToastCount());
        return awaitToast();
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndSetsTheUser() {
        // login() grants the camera first, so the main screen starts without a permission request;
        // the id "1" must already be in UserCenter, and the pager must hold three pages.
        HDMainActivity main = login();
        assertEquals("1", UserCenter.getId());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pages)).getAdapter().getCount());
    }

    @Test
    public void aDoubleTapOnLogInOpensTwoMainScreensThatBothHoldTheirTabs() {
        // The grant comes first so neither main screen stops at a permission request. The second
        // tap is made before any main screen starts, so two start intents queue on the login
        // screen, and next takes them in order. Each main screen must hold its two fragments in
        // its own manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity login = submitLogin("123456");
        tap(login, R.id.login_submit_tv);
        HDMainActivity first = next(login, HDMainActivity.class);
        HDMainActivity second = next(login, HDMainActivity.class);
        assertEquals(2, first.getSupportFragmentManager().getFragments().size());
        assertEquals(2, second.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // A refused login starts no next screen, so only the failure toast is checked.
        submitLogin("wrong");
        assertEquals("登录失败", awaitToast());
    }

    @Test
    public void aStartWithoutTheCameraGrantAsksForItAndStaysOnceGranted() {
        // No grant is given before this login, so the main screen must ask for exactly the camera
        // permission.
        HDMainActivity main = next(submitLogin("123456"), HDMainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The grant is recorded before the result callback is delivered, as the system does. After
        // that, the screen must neither kill the process nor finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabsSwitchPagesAndColoursAndThePersonalTabShowsTheUser() {
        HDMainActivity main = login();
        ViewPager pages = main.findViewById(R.id.pages);
        int blue = main.getResources().getColor(R.color.blue_huanzhe);
        int black = main.getResources().getColor(R.color.black);
        int[] tabs = {R.id.rb1, R.id.rb2, R.id.rb3};
        int[] labels = {R.id.rb1_text, R.id.rb2_txt, R.id.rb3_txt};
        // Tabs are tapped last to first, so each tap changes the page from the one before. After
        // each tap, only the tapped tab's label may be blue.
        for (int t : new int[]{2, 1, 0}) {
            tap(main, tabs[t]);
            assertEquals(t, pages.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == t ? blue : black, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            }
        }
        // The personal tab shows the account's name, and its sex and age joined by two spaces,
        // with the age suffix.
        View personal = personalTab(main);
        assertEquals(2, pages.getCurrentItem());
        assertEquals("张三", shown(personal, R.id.personal_name_tv));
        assertEquals("男  45岁", shown(personal, R.id.personal_sex_tv));
    }

    @Test
    public void editProfileRefusesATakenPhoneAndSavesAgeAndSex() {
        HDMainActivity main = login();

        // The form loads the profile from the backend, so the test waits for the phone field to
        // fill before reading the other fields.
        Activity edit = openFromPersonalTab(main, R.id.gerenshezhi_layout, HZPersonalGerenshezhiActivity.class);
        idleUntil(() -> text(edit, R.id.personal_phone_tv).length() > 0);
        assertEquals("45", text(edit, R.id.personal_age_tv));
        assertEquals("北京市朝阳区幸福路1号", text(edit, R.id.personal_address_tv));
        type(edit, R.id.personal_phone_tv, "13900000002"); // lisi's
        // A phone number that another account holds must be refused, with that toast as the only
        // one shown.
        tap(edit, R.id.public_save_tx);
        assertEquals("手机号已存在", soleToast());

        type(edit, R.id.personal_phone_tv, "13800000009");
        type(edit, R.id.personal_age_tv, "46");
        // The sex picker is a list dialog; item 1 must put female into the sex field before
        // saving.
        tap(edit, R.id.personal_sex_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(edit, R.id.personal_sex_tv));
        tap(edit, R.id.public_save_tx);
        assertEquals("修改成功", soleToast());
        assertTrue(edit.isFinishing());

        // The main screen is stopped and restarted as happens on return from the form. The
        // personal tab must then show the saved sex and age.
        controller(main).pause().stop().restart().start().resume();
        assertEquals("女  46岁", shown(personalTab(main), R.id.personal_sex_tv));
        Activity again = openFromPersonalTab(main, R.id.gerenshezhi_layout, HZPersonalGerenshezhiActivity.class);
        // The wait is on the new number, so the age is read only after the reloaded profile has
        // arrived.
        idleUntil(() -> text(again, R.id.personal_phone_tv).equals("13800000009"));
        assertEquals("46", text(again, R.id.personal_age_tv));
    }

    @Test
    public void conditionRecordAndMyDoctorShowTheStoredRecordsAndTheNumberDials() {
        HDMainActivity main = login();
        // Each condition field must match the stored record. The date field is checked against
        // today minus 60 days, so the backend's record must be dated relative to the day of the
        // run.
        Activity record = openFromPersonalTab(main, R.id.bingqingxinxi_layout, HZPersonalBingqingxinxiActivity.class);
        idleUntil(() -> text(record, R.id.bingqing_hebingzheng_tv).length() > 0);
        assertEquals("2型糖尿病", text(record, R.id.bingqing_hebingzheng_tv));
        assertEquals("阳性", text(record, R.id.bingqing_tantupian_tv));
        assertEquals("阴性", text(record, R.id.bingqing_tanpeiyang_tv));
        assertEquals(LocalDate.now().minusDays(60).toString(), text(record, R.id.bingqing_shizhiriqi_tv));
        assertEquals("家庭医生管理", text(record, R.id.bingqing_shijiguanlifangan_tv));
        assertEquals("否", text(record, R.id.bingqing_shifouzhuyuan_tv));

        // The doctor screen reuses the personal name and sex ids for the doctor's name and health
        // centre. The phone row must be visible, and tapping the number must start a dial intent
        // for it.
        Activity doctor = openFromPersonalTab(main, R.id.wodeyisheng_layout, HZPersonalWodeyishengActivity.class);
        idleUntil(() -> text(doctor, R.id.personal_name_tv).length() > 0);
        assertEquals("王医生", text(doctor, R.id.personal_name_tv));
        assertEquals("朝阳社区卫生服务中心", text(doctor, R.id.personal_sex_tv));
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.personal_lianxidianhua_layout).getVisibility());
        tap(doctor, R.id.personal_lianxidianhua_tv);
        Intent dial = shadowOf(doctor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-62345678", dial.getDataString());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndTheNewOneLogsIn() {
        // The new password and its confirmation agree, so the first refusal can come only from the
        // wrong old password. The second save corrects only the old field.
        Activity change = openFromPersonalTab(login(), R.id.updatepassword_layout, HZPersonalUpdatePasswordActivity.class);
        type(change, R.id.updatepassword_old_tv, "654321");
        type(change, R.id.updatepassword_new_tv, "abc123");
        type(change, R.id.updatepassword_new_confirm_tv, "abc123");
        tap(change, R.id.public_save_tx);
        assertEquals("旧密码不对", soleToast());
        type(change, R.id.updatepassword_old_tv, "123456");
        tap(change, R.id.public_save_tx);
        assertEquals("修改成功", soleToast());
        assertTrue(change.isFinishing());

        // Reaching the main screen with the new password shows that the backend applied the
        // change.
        next(submitLogin("abc123"), HDMainActivity.class);
    }

    @Test
    public void forgottenPasswordResetsWithTheSentCodeAndRefusesAWrongOne() {
        // The forgotten-password link is checked only for its toast, and the reset screen is then
        // started directly by intent.
        tap(launch(), R.id.login_forgetpssword_tv);
        assertEquals("请联系社区医生！", awaitToast());

        Activity forgot = start(new Intent(RuntimeEnvironment.getApplication(), HZForgotPasswordActivity.class));
        type(forgot, R.id.forgetpassord_phone_et, "13000000000"); // nobody's
        // Sending a code to an unregistered number must fail. Sending to a registered number
        // succeeds and disables the send button.
        tap(forgot, R.id.forgetpassord_vercode_send_et);
        assertEquals("验证码发送失败", awaitToast());
        type(forgot, R.id.forgetpassord_phone_et, "13800000001");
        tap(forgot, R.id.forgetpassord_vercode_send_et);
        assertEquals("验证码发送成功", awaitToast());
        assertFalse(forgot.findViewById(R.id.forgetpassord_vercode_send_et).isEnabled());

        // The code is read from the backend. Appending 9 makes the first attempt wrong, and the
        // real code then resets the password, which the final login proves.
        String code = server.verificationCode("13800000001");
        type(forgot, R.id.forgetpassord_vercode_et, code + "9");
        type(forgot, R.id.forgetpassord_newpassword_et, "newpass");
        type(forgot, R.id.forgetpassord_newpassword_confirm_et, "newpass");
        tap(forgot, R.id.public_save_tx);
        assertEquals("密码修改失败", awaitToast());
        type(forgot, R.id.forgetpassord_vercode_et, code);
        tap(forgot, R.id.public_save_tx);
        assertEquals("密码修改成功", awaitToast());
        assertTrue(forgot.isFinishing());

        next(submitLogin("newpass"), HDMainActivity.class);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        Activity about = openFromPersonalTab(login(), R.id.guanyuruanjian_layout, HZPersonalGuanyuruanjianActivity.class);
        // Both values come from the installed package, so these expectations follow its label and
        // versionName.
        assertEquals("患者随访", text(about, R.id.about_name_tx));
        assertEquals("版本 1.0", text(about, R.id.about_version_tx));
    }

    @Test
    public void logOutAsksThenReturnsToTheLoginScreenWithTheUserClearedAndLogsInAgain() {
        HDMainActivity main = login();
        // The exit tile asks for confirmation in a dialog, and pressing its positive button logs
        // out.
        personalTab(main).findViewById(R.id.exit_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TOP, the main screen must finish, and
        // the stored user's id and name must be null.
        assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity again = next(main, HZLoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(UserCenter.getId());
        assertNull(UserCenter.getName());
        // The old main screen is destroyed before the second login, so the new main screen is
        // checked on its own.
        controller(main).pause().stop().destroy();
        type(again, R.id.login_name_et, "zhangsan");
        type(again, R.id.login_password_et, "123456");
        tap(again, R.id.login_submit_tv);
        HDMainActivity main2 = next(again, HDMainActivity.class);
        assertNotNull(main2.findViewById(R.id.reacts_layout));
    }
}
