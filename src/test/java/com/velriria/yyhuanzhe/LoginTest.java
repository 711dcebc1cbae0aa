/*
 * Checks that the login screen validates its inputs before logging in: an empty name is refused
 * first, and once a name is filled, an empty password is refused, each with its own toast.
 */
package com.velriria.yyhuanzhe;

import android.widget.TextView;

import com.velriria.yyhuanzhe.ui.HZLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyNameAndPasswordAreRefusedWithTheirToasts() {
        // The screen is created and resumed directly, with no login step before it.
        HZLoginActivity login = Robolectric.buildActivity(HZLoginActivity.class).setup().get();
        login.findViewById(R.id.login_submit_tv).performClick();
        assertEquals("登录名不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.login_name_et)).setText("zhangsan");
        login.findViewById(R.id.login_submit_tv).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
