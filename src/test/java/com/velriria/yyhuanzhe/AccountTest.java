package com.velriria.yyhuanzhe;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.velriria.yyhuanzhe.ui.HDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.velriria.yyhuanzhe.AppDriver.*;
import static org.junit.Assert.assertEquals;

/** The account jobs: log in, main tabs, profile, condition, doctor, passwords, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndSetsTheUser() {
        HDMainActivity main = login();
        assertEquals("1", UserCenter.getId());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pages)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Activity login = launch();
        type(login, R.id.login_name_et, "zhangsan");
        type(login, R.id.login_password_et, "wrong");
        tap(login, R.id.login_submit_tv);
        assertEquals("登录失败", awaitToast());
    }
}
