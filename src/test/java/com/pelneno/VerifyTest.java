/*
 * Walks the identity-verification screens in Robolectric and checks two things: what the user sees
 * (alert and toast text, view visibility, the next started activity) and what the server's
 * settings endpoints recorded for the logged-in user. Before each test a new user is logged in.
 * The helpers open an activity, fill EditTexts and click, and they run the base class's settle()
 * after each open and each click, before the assertions that follow. The mobile test must keep its
 * order: request a code, try a wrong code, try the right code with another number, then try the
 * right number. The last test calls CardUtil.IDCardValidate directly, where an empty string means
 * the number is valid.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.activity.IntegritySettingActivity;
import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.activity.ValiIdcardActivity;
import com.pelneno.activity.ValiMobileActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.util.CardUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.SettingsEndpoints;

public class VerifyTest extends AppTestBase {

    /**
     * These are the same digits as the rejected number in the ID screen test except for the final
     * X; that number ends in 1 instead and fails the check code.
     */
    private static final String VALID_ID = "11010519491231002X";
    private User me;
    private SettingsEndpoints settings;

    @Before
    public void login() {
        me = loginNewUser(1);
        settings = server.settings;
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        T a = Robolectric.buildActivity(type).setup().get();
        settle();
        return a;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Reads the newest dialog ever shown, so after a click that shows no dialog it still returns
     * the earlier message.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void integrityRowsOpenTheirScreens() throws Exception {
        IntegritySettingActivity a = open(IntegritySettingActivity.class);
        int[] rows = {R.id.integrity_rl_mobile, R.id.integrity_rl_identity, R.id.integrity_rl_member};
        Class<?>[] screens = {ValiMobileActivity.class, ValiIdcardActivity.class, NoFeeMessageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity takes each intent off the queue, so each pass sees only the
            // screen that its own row started.
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mobileIsVerifiedWithTheCodeSentToIt() throws Exception {
        ValiMobileActivity a = open(ValiMobileActivity.class);
        type(a, R.id.ed_vali_mobile, "2380013800");
        click(a, R.id.btn_vali_mobile_get_code);
        assertEquals("请输入正确的手机号", alert());

        type(a, R.id.ed_vali_mobile, "13800138000");
        click(a, R.id.btn_vali_mobile_get_code);
        assertEquals("验证发送成功，请查收。", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.btn_vali_mobile_get_code).isClickable());
        String code = settings.sentCode(me.getId(), "13800138000");
        assertNotNull(code);

        // Any code other than the sent one: a sent 000000 gives 111111, and anything else gives
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(a, R.id.ed_vali_mobile_code, wrong);
        click(a, R.id.btn_vali_mobile_ok);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

        // 码是发给这个号码的：换一个号码不算
        type(a, R.id.ed_vali_mobile, "13900139000");
        type(a, R.id.ed_vali_mobile_code, code);
        click(a, R.id.btn_vali_mobile_ok);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertNull(settings.mobiles.get(me.getId()));

        // The code field still holds the right code from before; only the number is switched back.
        type(a, R.id.ed_vali_mobile, "13800138000");
        click(a, R.id.btn_vali_mobile_ok);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", settings.mobiles.get(me.getId()));

        // A fresh screen for a verified user hides the input block and shows the description in
        // its place.
        ValiMobileActivity again = open(ValiMobileActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.ll_vali_mobile).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_vali_desc).getVisibility());
    }

    @Test
    public void idCardNeedsAValidNumberAndANameThenPends() throws Exception {
        ValiIdcardActivity a = open(ValiIdcardActivity.class);
        type(a, R.id.ed_vali_identity, "110105194912310021");
        click(a, R.id.btn_vali_identity);
        assertEquals("身份证校验码错误，不是合法的身份证号码", alert());
        // A number that fails the check sends nothing.
        assertTrue(settings.cards.isEmpty());

        type(a, R.id.ed_vali_identity, VALID_ID);
        click(a, R.id.btn_vali_identity);
        assertEquals("请输入真实姓名", alert());

        type(a, R.id.ed_vali_name, "张三");
        click(a, R.id.btn_vali_identity);
        assertEquals("提交成功，请耐心等待验证结果", ShadowToast.getTextOfLatestToast());
        assertEquals("待审核", ((TextView) a.findViewById(R.id.tv_vali_desc)).getText().toString());
        SettingsEndpoints.Card card = settings.cards.get(me.getId());
        assertEquals(VALID_ID, card.cardid);
        assertEquals("张三", card.name);

        // A new activity shows pending as well, so the state is not held only by the first
        // activity.
        ValiIdcardActivity again = open(ValiIdcardActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.ll_vali_idcard).getVisibility());
        assertEquals("待审核", ((TextView) again.findViewById(R.id.tv_vali_desc)).getText().toString());
    }

    @Test
    public void idNumberRules() {
        // A 15-digit number passes, which the empty string shows.
        assertEquals("", CardUtil.IDCardValidate("110105491231002"));
        assertEquals("身份证号码长度应该为15位或18位", CardUtil.IDCardValidate("1101051949123100"));
        assertEquals("身份证15位号码都应为数字，18位号码除最后一位外都应为数字",
                CardUtil.IDCardValidate("11010519491231A02X"));
        // Month 02 with day 30 is not a real date.
        assertEquals("身份证出生日期无效", CardUtil.IDCardValidate("110101199002300014"));
        // The birth year here is 2099.
        assertEquals("身份证出生日期不在有效范围内", CardUtil.IDCardValidate("110101209901010010"));
        // 2000-02-29 is a real leap day, so the date checks pass and only the check code fails.
        assertEquals("身份证校验码错误，不是合法的身份证号码", CardUtil.IDCardValidate("110101200002290019"));
    }
}
