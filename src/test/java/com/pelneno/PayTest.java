/*
 * Covers the paid area under Robolectric: the wealth centre and pay wall, the pay screen and its
 * four payment tabs, the Elian bank description and bank form, other banks, the gold and member
 * centres and the phone-bill return screen, all talking to the pay endpoints of the server.
 * Screens open with a usetype and an amount, plus a bank id for bank flows; the assertions show
 * usetype 1 buys coins and 2 buys membership. Every screen opened is kept in screens so
 * closeScreens can destroy it afterwards, stopping the scrolling timers two of them start, and the
 * WeChat factory flags are reset there too. opened turns the next started intent into a short
 * string so a navigation step fits one assertion.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelneno.activity.ElianPayDescActivity;
import com.pelneno.activity.GoldcenterActivity;
import com.pelneno.activity.MemberserviceActivity;
import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.activity.PayActivity;
import com.pelneno.activity.PayBankDetailActivity;
import com.pelneno.activity.PayBankSuccessActivity;
import com.pelneno.activity.PayMoreBankActivity;
import com.pelneno.activity.ReturnBillPhoneActivity;
import com.pelneno.activity.TreasureActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import server.PayEndpoints;

public class PayTest extends AppTestBase {

    private User me;
    private PayEndpoints pay;

    @Before
    public void login() {
        me = loginNewUser(0);
        // pay records the orders and holds the switches the tests flip: paid, returnStates,
        // stopTime and returnTexts.
        pay = server.pay;
    }

    /** The wealth centre and pay wall scroll their list from a Timer that their destroy stops. */
    @After
    public void closeScreens() {
        // Destroys every screen still listed; a test that destroys one itself removes it first so
        // it is not destroyed twice.
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // These static WXAPIFactory flags are changed by the WeChat test and must not carry into
        // the next one.
        WXAPIFactory.installed = false;
        WXAPIFactory.supportApi = 0;
    }

    /**
     * Controllers of every screen opened, in order, for closeScreens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        settle();
        return c.get();
    }

    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // A null intent opens the screen with no extras.
        return open(type, null);
    }

    /** The screen the pay area is opened with: usetype and amount, and a bank id when given. */
    private Intent payIntent(Class<?> type, int usetype, int amount, int bankid) {
        Intent i = new Intent(app(), type);
        i.putExtra("usetype", usetype);
        i.putExtra("amount", amount);
        // The bank id is put only when positive, so 0 means none and opened leaves it out.
        if (bankid > 0) {
            i.putExtra("bankid", bankid);
        }
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view and returns "Class usetype amount[ bankid]" of the screen it starts, or null. */
    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Strips everything up to the last dot, so com.pelneno.activity.PayActivity becomes
        // PayActivity.
        String s = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // With usetype 2, amount 50 and bank 3 the result reads ElianPayDescActivity 2 50 3;
        // amount is added only alongside usetype.
        if (next.hasExtra("usetype")) {
            s += " " + next.getIntExtra("usetype", -1) + " " + next.getIntExtra("amount", -1);
        }
        if (next.hasExtra("bankid")) {
            s += " " + next.getIntExtra("bankid", -1);
        }
        return s;
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Message of the latest alert, or null if none has been shown; it stays the latest until
        // another appears.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private PayEndpoints.Order lastOrder() {
        // The newest order, or null when none has been placed.
        return pay.orders.isEmpty() ? null : pay.orders.get(pay.orders.size() - 1);
    }

    // 财富中心与付费墙

    @Test
    public void wealthCentreAndPayWallPackagesOpenPay() throws Exception {
        // Both screens share the same ids: member packages of 198, 100 and 50 and coin packages of
        // 100, 50 and 30, each opening PayActivity.
        for (Class<? extends Activity> type : List.of(TreasureActivity.class, NoFeeMessageActivity.class)) {
            Activity a = open(type);
            assertEquals("PayActivity 2 198", opened(a, R.id.nofee_rl_member_service_198));
            assertEquals("PayActivity 2 100", opened(a, R.id.nofee_rl_member_service_100));
            assertEquals("PayActivity 2 50", opened(a, R.id.nofee_rl_member_service_50));
            assertEquals("PayActivity 1 100", opened(a, R.id.nofee_rl_member_goldcoin_100));
            assertEquals("PayActivity 1 50", opened(a, R.id.nofee_rl_member_goldcoin_50));
            assertEquals("PayActivity 1 30", opened(a, R.id.nofee_rl_member_goldcoin_30));
        }
    }

    @Test
    public void returnButtonShowsOnlyWhileTheOfferIsOnForTheChannel() throws Exception {
        TreasureActivity a = open(TreasureActivity.class);
        assertEquals("财富中心", text(a, R.id.tv_title));
        // With the default return state the button is visible and opens the return screen; the
        // list holds three lines, the first from returnTexts, and is disabled so it only scrolls
        // by itself.
        assertTrue(shown(a, R.id.return_phone_bill_btn));
        assertEquals("ReturnBillPhoneActivity", opened(a, R.id.return_phone_bill_btn));
        ListView list = (ListView) a.findViewById(R.id.return_bill_lv);
        assertEquals(3, list.getCount());
        assertEquals(pay.returnTexts.get(0), list.getAdapter().getItem(0));
        assertFalse("the list only moves by itself", list.isEnabled());

        // 开着活动的状态已存下，付费墙据此显示截止时间
        NoFeeMessageActivity wall = open(NoFeeMessageActivity.class);
        // The wall, opened after the wealth centre has stored the offer as on, puts the server's
        // stop time into its title.
        assertEquals("提示:" + pay.stopTime + "前买100送100话费,让你免费谈恋爱!", text(wall, R.id.nofee_title));

        // Turning the offer off under the official key hides the return button and gives the wall
        // its plain title.
        pay.returnStates.put("official", 0);
        TreasureActivity off = open(TreasureActivity.class);
        assertFalse(shown(off, R.id.return_phone_bill_btn));
        NoFeeMessageActivity wallOff = open(NoFeeMessageActivity.class);
        assertEquals("开通会员或购买金币，给喜欢的人写信", text(wallOff, R.id.nofee_title));
    }

    @Test
    public void leavingTheWealthCentreOrPayWallStopsItsScrollingTimer() throws Exception {
        for (Class<? extends Activity> type : List.of(TreasureActivity.class, NoFeeMessageActivity.class)) {
            // Snapshot of timer threads before opening, so the difference is the one timer the
            // screen starts.
            Set<Thread> before = timerThreads();
            open(type);
            Set<Thread> timers = timerThreads();
            timers.removeAll(before);
            assertEquals(1, timers.size());
            // The controller is taken off screens before destroying so closeScreens skips it; the
            // timer thread must then end within three seconds.
            screens.remove(screens.size() - 1).pause().stop().destroy();
            Thread timer = timers.iterator().next();
            timer.join(3000);
            assertFalse(timer.isAlive());
        }
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads Timer- followed by a number, which is how the screens'
        // timers are found among all live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toCollection(HashSet::new));
    }

    // 支付页

    @Test
    public void payShowsWhatTheAmountBuysAndSwitchesMethodTabs() throws Exception {
        // Usetype 1 with 100 shows the coin category and 1300 coins, and the bank tab's panel is
        // the one shown first.
        PayActivity a = open(PayActivity.class, payIntent(PayActivity.class, 1, 100, 0));
        assertEquals("100元", text(a, R.id.upmp_tv_amount));
        assertEquals("金币", text(a, R.id.upmp_tv_cate));
        assertEquals("1300个", text(a, R.id.upmp_tv_prt));
        assertTrue(shown(a, R.id.pay_linearlayout_bankcard_detail));
        assertFalse(shown(a, R.id.pay_linearlayout_phonecard_detail));

        int[][] tabs = {
                {R.id.pay_prepaidcard_tab, R.id.pay_radiobutton_phonecard, R.id.pay_linearlayout_phonecard_detail},
                {R.id.pay_alipay_tab, R.id.pay_radiobutton_alipay, R.id.pay_linearlayout_alipay_detail},
                {R.id.pay_weixin_tab, R.id.pay_radiobutton_weixin, R.id.pay_linearlayout_weixin_detail},
                {R.id.pay_bank_tab, R.id.pay_radiobutton_bankcard, R.id.pay_linearlayout_bankcard_detail}};
        // Clicking each tab must check only its radio and show only its panel; == compares the row
        // arrays by identity, so exactly one row matches per pass.
        for (int[] tab : tabs) {
            a.findViewById(tab[0]).performClick();
            for (int[] other : tabs) {
                assertEquals(other == tab, ((RadioButton) a.findViewById(other[1])).isChecked());
                assertEquals(other == tab, shown(a, other[2]));
            }
        }

        // Usetype 2 with 198 shows membership for one year.
        PayActivity member = open(PayActivity.class, payIntent(PayActivity.class, 2, 198, 0));
        assertEquals("会员服务", text(member, R.id.upmp_tv_cate));
        assertEquals("1年", text(member, R.id.upmp_tv_prt));
    }

    @Test
    public void bankTileLeadsThroughElianDescToBankForm() throws Exception {
        PayActivity a = open(PayActivity.class, payIntent(PayActivity.class, 2, 50, 0));
        // Bank tiles open the Elian description with their bank id; the others tile opens
        // PayMoreBankActivity without one.
        assertEquals("ElianPayDescActivity 2 50 3", opened(a, R.id.pay_choose_bank_3));
        assertEquals("ElianPayDescActivity 2 50 9", opened(a, R.id.pay_choose_bank_9));
        assertEquals("PayMoreBankActivity 2 50", opened(a, R.id.pay_choose_bank_others));

        ElianPayDescActivity desc = open(ElianPayDescActivity.class, payIntent(ElianPayDescActivity.class, 2, 50, 3));
        // Membership at 50 shows as 30 days, and submitting forwards the same three values to the
        // bank form.
        assertEquals("50元", text(desc, R.id.upmp_tv_amount));
        assertEquals("30天", text(desc, R.id.upmp_tv_prt));
        assertEquals("PayBankDetailActivity 2 50 3", opened(desc, R.id.pay_btn_submit));
    }

    @Test
    public void alipayOrderIsMadeButAnswersUnpaid() throws Exception {
        PayActivity a = open(PayActivity.class, payIntent(PayActivity.class, 1, 30, 0));
        a.findViewById(R.id.pay_btn_alipay_web).performClick();
        settle();
        // An Alipay order records the login id, amount and usetype as strings; while paid is false
        // the answer is unpaid and the failure toast shows.
        PayEndpoints.Order o = lastOrder();
        assertEquals("alipay", o.kind);
        assertEquals(String.valueOf(me.getId()), o.params.get("uid"));
        assertEquals("30", o.params.get("amount"));
        assertEquals("1", o.params.get("usetype"));
        assertFalse(o.paid);
        assertEquals("充值失败，请重新提交", ShadowToast.getTextOfLatestToast());

        // Flipping paid makes the next attempt report success.
        pay.paid = true;
        a.findViewById(R.id.pay_btn_alipay_web).performClick();
        settle();
        assertEquals("充值成功，请查看管理员私信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinIsCheckedBeforeAnyOrder() throws Exception {
        PayActivity a = open(PayActivity.class, payIntent(PayActivity.class, 1, 30, 0));
        // Without WeChat installed the button toasts and places no order.
        a.findViewById(R.id.pay_btn_weixin_web).performClick();
        settle();
        assertEquals("您还没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.installed = true;
        // Installed but with this supportApi value the screen still refuses; only the higher value
        // below lets an order through.
        WXAPIFactory.supportApi = 0x21000000;
        a.findViewById(R.id.pay_btn_weixin_web).performClick();
        settle();
        assertEquals("您安装的微信版本太低，请先更新微信", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.orders.isEmpty());

        // 版本够用时才下单，订单交给微信后仍未付款
        WXAPIFactory.supportApi = 0x22000001;
        a.findViewById(R.id.pay_btn_weixin_web).performClick();
        settle();
        // The WeChat order carries an appid and stays unpaid.
        assertEquals("weixin", lastOrder().kind);
        assertEquals("wx0000000000000000", lastOrder().params.get("appid"));
        assertFalse(lastOrder().paid);
    }

    @Test
    public void phoneCardNeedsNumberAndPasswordThenAnswersUnpaid() throws Exception {
        PayActivity a = open(PayActivity.class, payIntent(PayActivity.class, 2, 100, 0));
        a.findViewById(R.id.pay_prepaidcard_tab).performClick();
        // A 9-digit card number with a 5-digit password is rejected with an alert, shown before
        // any settle.
        type(a, R.id.pay_tv_sn, "123456789");
        type(a, R.id.pay_tv_pwd, "12345");
        a.findViewById(R.id.pay_btn_phonecard_submit).performClick();
        assertEquals("请输入正确的卡号和密码", alert());
        type(a, R.id.pay_tv_sn, "1234567890");
        type(a, R.id.pay_tv_pwd, "1234");
        // A 10-digit number with a 4-digit password is also rejected, which the empty order list
        // confirms.
        a.findViewById(R.id.pay_btn_phonecard_submit).performClick();
        settle();
        assertTrue(pay.orders.isEmpty());

        type(a, R.id.pay_tv_pwd, "12345");
        // Ten and five digits pass; the unpaid answer keeps the screen open with the failure
        // toast.
        a.findViewById(R.id.pay_btn_phonecard_submit).performClick();
        settle();
        PayEndpoints.Order o = lastOrder();
        assertEquals("phonecard", o.kind);
        assertEquals("1234567890", o.params.get("sn"));
        assertEquals("2", o.params.get("usetype"));
        assertEquals("100", o.params.get("amount"));
        assertEquals("充值失败，请重新提交", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // When paid, the screen toasts the submission and finishes.
        pay.paid = true;
        a.findViewById(R.id.pay_btn_phonecard_submit).performClick();
        settle();
        assertEquals("提交成功，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // 银行卡

    @Test
    public void bankFormChecksSavesAndAnswersUnpaid() throws Exception {
        Intent intent = payIntent(PayBankDetailActivity.class, 1, 100, 3);
        PayBankDetailActivity a = open(PayBankDetailActivity.class, intent);
        // Each submit stops at the first bad field with its own alert: a 9-digit card, a 10-digit
        // mobile starting with 2, an empty name, then a 17-character id number; no order is
        // placed.
        type(a, R.id.pay_bank_et_cardno, "622202123");
        a.findViewById(R.id.pay_bank_btn_submit).performClick();
        assertEquals("请输入正确的银行卡号", alert());
        type(a, R.id.pay_bank_et_cardno, "6222021234567890");
        type(a, R.id.pay_bank_et_mobile, "2380013800");
        a.findViewById(R.id.pay_bank_btn_submit).performClick();
        assertEquals("请输入正确的手机号", alert());
        type(a, R.id.pay_bank_et_mobile, "13800138000");
        a.findViewById(R.id.pay_bank_btn_submit).performClick();
        assertEquals("请输入正确的姓名", alert());
        type(a, R.id.pay_bank_et_name, "张三");
        type(a, R.id.pay_bank_et_idcard, "11010519491231002");
        a.findViewById(R.id.pay_bank_btn_submit).performClick();
        assertEquals("请输入正确的身份证号", alert());
        settle();
        assertTrue(pay.orders.isEmpty());

        // 校验不过也存下，下次打开时填好
        PayBankDetailActivity again = open(PayBankDetailActivity.class, intent);
        // A second form for the same intent comes back filled with everything typed, even though
        // no submit passed.
        assertEquals("6222021234567890", text(again, R.id.pay_bank_et_cardno));
        assertEquals("13800138000", text(again, R.id.pay_bank_et_mobile));
        assertEquals("张三", text(again, R.id.pay_bank_et_name));
        assertEquals("11010519491231002", text(again, R.id.pay_bank_et_idcard));

        // An 18-character id ending in X passes; the unpaid answer gives the order-failure toast
        // and starts no screen.
        type(again, R.id.pay_bank_et_idcard, "11010519491231002X");
        again.findViewById(R.id.pay_bank_btn_submit).performClick();
        settle();
        PayEndpoints.Order o = lastOrder();
        assertEquals("bankcard", o.kind);
        assertEquals("3", o.params.get("bankid"));
        assertEquals("100", o.params.get("amount"));
        assertEquals("1", o.params.get("usetype"));
        assertEquals("6222021234567890", o.params.get("bankcard"));
        assertEquals("提交订单失败，请重新提交", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void paidBankAnswerOpensSuccessScreen() throws Exception {
        // With paid set, a valid form finishes and starts PayBankSuccessActivity, whose left
        // button goes to MainActivity without extras.
        pay.paid = true;
        PayBankDetailActivity a = open(PayBankDetailActivity.class, payIntent(PayBankDetailActivity.class, 2, 30, 12));
        type(a, R.id.pay_bank_et_cardno, "6222021234567890");
        type(a, R.id.pay_bank_et_mobile, "13800138000");
        type(a, R.id.pay_bank_et_name, "张三");
        type(a, R.id.pay_bank_et_idcard, "110105194912310021");
        a.findViewById(R.id.pay_bank_btn_submit).performClick();
        settle();
        assertTrue(lastOrder().paid);
        assertTrue(a.isFinishing());
        assertEquals(PayBankSuccessActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        PayBankSuccessActivity ok = open(PayBankSuccessActivity.class);
        assertEquals("完成支付", text(ok, R.id.tv_title));
        assertEquals("MainActivity", opened(ok, R.id.btn_left));
    }

    // 其他银行

    @Test
    public void otherBankRowsSendTheirOwnIds() throws Exception {
        PayMoreBankActivity a = open(PayMoreBankActivity.class, payIntent(PayMoreBankActivity.class, 1, 50, 0));
        // Coins at 50 buy 600 here, matching the gold centre's 600 tile.
        assertEquals("50元", text(a, R.id.upmp_tv_amount));
        assertEquals("600个", text(a, R.id.upmp_tv_prt));
        int[] rows = {R.id.pay_choose_bank_10, R.id.pay_choose_bank_11, R.id.pay_choose_bank_12,
                R.id.pay_choose_bank_13, R.id.pay_choose_bank_14, R.id.pay_choose_bank_15,
                R.id.pay_choose_bank_16, R.id.pay_choose_bank_17, R.id.pay_choose_bank_18};
        // Rows 10 to 18 send bank ids 10 to 18, each opening the Elian description for coins at
        // 50.
        for (int i = 0; i < rows.length; i++) {
            assertEquals("ElianPayDescActivity 1 50 " + (10 + i), opened(a, rows[i]));
        }

        // 更多银行走支付宝
        a.findViewById(R.id.pay_choose_bank_more).performClick();
        // The more-banks row goes through Alipay, so it gets the unpaid failure toast.
        settle();
        assertEquals("alipay", lastOrder().kind);
        assertEquals("充值失败，请重新提交", ShadowToast.getTextOfLatestToast());
    }

    // 金币中心与会员服务

    @Test
    public void goldAndMemberCentresOpenPayWithTheirAmounts() throws Exception {
        GoldcenterActivity gold = open(GoldcenterActivity.class);
        assertEquals("金币中心", text(gold, R.id.tv_title));
        // Gold tiles map 1300, 600, 300 and 80 coins to 100, 50, 30 and 10; the member tiles open
        // 100, 50 and 30.
        assertEquals("PayActivity 1 100", opened(gold, R.id.goldcenter_rl_gold_1300));
        assertEquals("PayActivity 1 50", opened(gold, R.id.goldcenter_rl_gold_600));
        assertEquals("PayActivity 1 30", opened(gold, R.id.goldcenter_rl_gold_300));
        assertEquals("PayActivity 1 10", opened(gold, R.id.goldcenter_rl_gold_80));

        MemberserviceActivity member = open(MemberserviceActivity.class);
        assertEquals("会员服务", text(member, R.id.tv_title));
        assertEquals("PayActivity 2 100", opened(member, R.id.member_rl_100yuan));
        assertEquals("PayActivity 2 50", opened(member, R.id.member_rl_50yuan));
        assertEquals("PayActivity 2 30", opened(member, R.id.member_rl_30yuan));
    }

    // 话费返还

    @Test
    public void returnScreenShowsStopTimeOnlyWhileTheOfferIsOn() throws Exception {
        // Before any wealth centre has stored the offer, the return screen shows it as not on yet
        // but still begins its message with the first return text.
        ReturnBillPhoneActivity off = open(ReturnBillPhoneActivity.class);
        assertEquals("话费返还", text(off, R.id.tv_title));
        assertEquals("话费返还活动暂未开启", text(off, R.id.return_stop_time_tv));
        assertTrue(text(off, R.id.return_bill_msg).startsWith(pay.returnTexts.get(0)));

        // Opening the wealth centre stores the offer as on; the return screen then shows the stop
        // time and all return texts joined by newlines.
        open(TreasureActivity.class);
        ReturnBillPhoneActivity on = open(ReturnBillPhoneActivity.class);
        assertEquals("活动截止：" + pay.stopTime + "，买100送100话费", text(on, R.id.return_stop_time_tv));
        assertEquals(String.join("\n", pay.returnTexts), text(on, R.id.return_bill_msg));
    }
}
