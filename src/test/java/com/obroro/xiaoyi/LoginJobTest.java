/*
 * Drives the login screen against the test back end. One test signs in with the SMS code the
 * server issued, checks that phone, token and user id are stored, then logs out through settings
 * and sees token and id cleared. The other checks the user-agreement link, then the refusals for a
 * missing phone number and for a wrong code, after which the screen stays open with no token
 * stored.
 */
package com.obroro.xiaoyi;

import android.app.Dialog;
import android.content.Intent;

import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.controller.my.SettingActiviy_;
import com.obroro.xiaoyi.controller.my.UserGuideActivity_;
import com.obroro.xiaoyi.pref.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends JobTest {

    @Test
    public void logInBySmsCodeThenLogOut() {
        login("13800000010");
        // Reads the same preferences the app writes, through the application context rather than a
        // screen.
        UserPreferences pref = new UserPreferences(RuntimeEnvironment.getApplication());
        assertEquals("13800000010", pref.mobileNo().get());
        assertNotNull(pref.accessToken().get());
        assertNotNull(pref.userId().get());

        SettingActiviy_ setting = start(SettingActiviy_.class);
        setting.findViewById(R.id.btn_logout).performClick();
        // The logout button only opens a confirm dialog; nothing is cleared until its confirm
        // button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirmd).performClick();
        // The checks below would run ahead of the logout if made before the setting screen has
        // finished.
        waitUntil(setting::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(pref.accessToken().get());
        assertNull(pref.userId().get());
    }

    @Test
    public void agreementOpensAndEmptyPhoneOrWrongCodeIsRefused() {
        LoginActivity_ login = start(LoginActivity_.class);
        login.findViewById(R.id.tv_user_treay).performClick();
        // Under Robolectric the agreement screen is not launched; this pops the intent the tap
        // recorded, so its target and url extra can be checked.
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(UserGuideActivity_.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("file=user_agr"));
        // With no phone typed, next is refused with a toast and the verify button stays disabled;
        // typing an 11-digit number below enables it.
        login.findViewById(R.id.button_next).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.tv_verify).isEnabled());

        type(login, R.id.et_phone, "13800000011");
        assertTrue(login.findViewById(R.id.tv_verify).isEnabled());
        login.findViewById(R.id.tv_verify).performClick();
        // the screen's own answer comes first, so that its toast does not hide the one below
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that cannot match the one the server sent: 111111 when the real code is
        // 000000, otherwise 000000.
        String wrong = server.lastSmsCode("13800000011").equals("000000") ? "111111" : "000000";
        type(login, R.id.et_code, wrong);
        login.findViewById(R.id.button_next).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the login screen open and no token stored.
        assertFalse(login.isFinishing());
        assertNull(new UserPreferences(login).accessToken().get());
    }
}
