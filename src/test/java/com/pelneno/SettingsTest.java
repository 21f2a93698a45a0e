/*
 * Drives the settings screens in Robolectric against the server replacement and checks what each
 * click leads to. Every test starts from a freshly logged-in user and opens one activity through
 * open(). It then clicks rows or buttons and reads one of three results: the latest toast, the
 * intent that shadowOf(activity) recorded, or the records kept in server.settings. The helpers
 * only wrap view lookups and the started-intent queue. Tests that change a setting open the screen
 * a second time, to show that the value is read back rather than held by the first instance.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelneno.activity.AboutActivity;
import com.pelneno.activity.AppSettingActivity;
import com.pelneno.activity.FeeBackActivity;
import com.pelneno.activity.Help1Activity;
import com.pelneno.activity.Help2Activity;
import com.pelneno.activity.HelpAllActivity;
import com.pelneno.activity.HongniangSettingActivity;
import com.pelneno.activity.MainActivity;
import com.pelneno.activity.MyAccountActivity;
import com.pelneno.activity.MyinfoActivity;
import com.pelneno.activity.OtherSettingActivity;
import com.pelneno.activity.ReportActivity;
import com.pelneno.activity.SafetyCenterWebViewActivity;
import com.pelneno.activity.WebViewActivity;
import com.pelneno.activity.ZhushouSettingActivity;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.SettingsEndpoints;

public class SettingsTest extends AppTestBase {

    /**
     * The logged-in user of the current test; server records made by the screens must carry its id
     * as mid.
     */
    private User me;
    /**
     * Server-side endpoints whose collections the tests seed before opening a screen (aide, reply)
     * and read after a click (feedback, reports, hongniang).
     */
    private SettingsEndpoints settings;

    /**
     * Runs before every test, so each test works with a new user id and has no records left over
     * from another test.
     */
    @Before
    public void login() {
        me = loginNewUser(0);
        settings = server.settings;
    }

    /**
     * Builds the activity through setup() and calls settle() before returning, so callers only
     * read the screen after that step.
     */
    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        T a = Robolectric.buildActivity(type).setup().get();
        settle();
        return a;
    }

    /**
     * Casts to TextView, so an id naming another kind of view fails with ClassCastException and a
     * missing id fails with NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The class name of the screen a click on the row starts, or null. */
    private static String opened(Activity a, int rowId) {
        // performClick runs the row's listener at once, so any startActivity it makes is already
        // recorded when the next line reads it.
        a.findViewById(rowId).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so repeated calls in one
        // test each see only what the latest click started, and null when it started nothing.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the target class is compared; extras carried by the intent are not checked here.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The update row is checked last because it starts no screen and its result only shows as a
     * toast.
     */
    @Test
    public void eachSettingsRowOpensItsScreen() throws Exception {
        OtherSettingActivity a = open(OtherSettingActivity.class);
        assertEquals(MyAccountActivity.class.getName(), opened(a, R.id.myinfo_rl_account));
        assertEquals(AppSettingActivity.class.getName(), opened(a, R.id.othersetting_tab_msg));
        assertEquals(AboutActivity.class.getName(), opened(a, R.id.myinfo_rl_about));
        assertEquals(FeeBackActivity.class.getName(), opened(a, R.id.myinfo_rl_feedback));
        assertEquals(HelpAllActivity.class.getName(), opened(a, R.id.myinfo_rl_help));
        assertEquals(ZhushouSettingActivity.class.getName(), opened(a, R.id.othersetting_tab_zhushou));
        assertEquals(HongniangSettingActivity.class.getName(), opened(a, R.id.othersetting_tab_hongniangsetting));
        // 检查更新不开新界面，只问服务器
        assertNull(opened(a, R.id.myinfo_rl_update));
        // The toast comes from the server's reply, so it is read only after settle().
        settle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionNameAndChannel() throws Exception {
        AboutActivity a = open(AboutActivity.class);
        assertEquals("版本号：1.0", text(a, R.id.about_app_ver_name));
        assertEquals("渠道：official", text(a, R.id.about_tv_channel));
    }

    /**
     * The tab rows, not the checkboxes, are clicked. Defaults are sound on and night off; after
     * one click on each, a new instance shows sound off and night on, while vibrate, never
     * clicked, stays on.
     */
    @Test
    public void messageSwitchesAreKeptOnTheDevice() throws Exception {
        AppSettingActivity a = open(AppSettingActivity.class);
        assertTrue(((CheckBox) a.findViewById(R.id.msgsetting_cb_sound)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.msgsetting_cb_night)).isChecked());
        a.findViewById(R.id.msgsetting_tab_sound).performClick();
        a.findViewById(R.id.msgsetting_tab_night).performClick();

        AppSettingActivity again = open(AppSettingActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.msgsetting_cb_sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.msgsetting_cb_vibrate)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.msgsetting_cb_night)).isChecked());
    }

    /**
     * Vibration is switched off first, then one unread message is delivered. The count rises from
     * 0 to 1, but the vibrator shadow must record 0 ms.
     */
    @Test
    public void vibrationSwitchedOffKeepsNewMailSilent() throws Exception {
        open(AppSettingActivity.class).findViewById(R.id.msgsetting_tab_vibrate).performClick();
        // Gives the static tab field a view, so setUnReadMsgCountText has a view to write the
        // count into.
        MainActivity.main_tab_new_message = new TextView(app());
        // Resets the static count, so the expected value of 1 counts only the message added below.
        Commons.unReadMsgCount = 0;
        server.store.addMessage(server.store.addUser(1, 22).getId(), me.getId(), "你好", 0);
        MessageServices.setUnReadMsgCountText(app(), me.getId());
        settle();
        assertEquals(1, Commons.unReadMsgCount);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0L, shadowOf(vibrator).getMilliseconds());
    }

    /**
     * Text made of spaces counts as empty: it gives the error toast and stores nothing. Real text
     * stores one Note with mid, content and mobile, and finishes the screen.
     */
    @Test
    public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
        FeeBackActivity a = open(FeeBackActivity.class);
        type(a, R.id.fb_ed_feedback, "   ");
        a.findViewById(R.id.fb_btn_send).performClick();
        settle();
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.feedback.isEmpty());

        type(a, R.id.fb_ed_feedback, "希望能按城市搜索");
        type(a, R.id.fb_ed_mobile, "13800138000");
        a.findViewById(R.id.fb_btn_send).performClick();
        settle();
        assertEquals("您的意见我们已经收到，谢谢", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        SettingsEndpoints.Note n = settings.feedback.get(0);
        assertEquals(me.getId(), n.mid);
        assertEquals("希望能按城市搜索", n.content);
        assertEquals("13800138000", n.mobile);
    }

    /**
     * Walks the view tree by position: the content root's first child is the page, child 1 of the
     * page holds the list, and the list's first child is the first question. Any change in that
     * layout order breaks this helper.
     */
    private static String firstQuestion(Activity a) {
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup list = (ViewGroup) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        return ((TextView) list.getChildAt(0)).getText().toString();
    }

    @Test
    public void helpIndexOpensBothPages() throws Exception {
        HelpAllActivity a = open(HelpAllActivity.class);
        assertEquals(Help1Activity.class.getName(), opened(a, R.id.help_rl_help1));
        assertEquals(Help2Activity.class.getName(), opened(a, R.id.help_rl_help2));
        Help1Activity page = open(Help1Activity.class);
        assertEquals("常见问题", text(page, R.id.tv_title));
        assertEquals("怎样修改账号和密码？", firstQuestion(page));
        Help2Activity usage = open(Help2Activity.class);
        assertEquals("使用帮助", text(usage, R.id.tv_title));
        assertEquals("怎样注册？", firstQuestion(usage));
        page.findViewById(R.id.btn_left).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Seeding both values as 1 makes the screen show the helper checked and rb_part selected.
     * Clicking the helper stores aide 0; clicking rb_all stores reply 0 and clears rb_part. So
     * reply 1 maps to rb_part and 0 to rb_all.
     */
    @Test
    public void assistantLoadsFromServerAndSavesChanges() throws Exception {
        settings.aide.put(me.getId(), 1);
        settings.reply.put(me.getId(), 1);
        ZhushouSettingActivity a = open(ZhushouSettingActivity.class);
        CheckBox helper = (CheckBox) a.findViewById(R.id.cb_hongniangsetting);
        RadioButton all = (RadioButton) a.findViewById(R.id.rb_all);
        RadioButton part = (RadioButton) a.findViewById(R.id.rb_part);
        assertTrue(helper.isChecked());
        assertTrue(part.isChecked());
        assertFalse(all.isChecked());
        // showing the loaded state saves nothing
        assertEquals(0, ShadowToast.shownToastCount());

        helper.performClick();
        settle();
        assertEquals("小助手设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) settings.aide.get(me.getId()));

        all.performClick();
        settle();
        assertEquals("自动回复设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) settings.reply.get(me.getId()));
        assertFalse(part.isChecked());
    }

    /**
     * Both routes answer "-1". The failed load leaves the default rb_all checked and shows no
     * toast, while the refused save gives the failure toast.
     */
    @Test
    public void assistantKeepsItsScreenOnAFailedLoadAndReportsARefusedSave() throws Exception {
        server.on("/setservice/replystate", req -> "-1");
        server.on("/setservice/aide", req -> "-1");
        ZhushouSettingActivity a = open(ZhushouSettingActivity.class);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_all)).isChecked());
        assertEquals(0, ShadowToast.shownToastCount());

        a.findViewById(R.id.cb_hongniangsetting).performClick();
        settle();
        assertEquals("小助手设置失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * One click gives the success toast, hides the button and stores hongniang as 1. A new
     * instance reads that state back, so the button stays hidden and the description says the
     * service is on.
     */
    @Test
    public void matchmakerButtonTurnsTheServiceOn() throws Exception {
        HongniangSettingActivity a = open(HongniangSettingActivity.class);
        View button = a.findViewById(R.id.registe_btn_registe);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        settle();
        assertEquals("服务开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(1, (int) settings.hongniang.get(me.getId()));

        HongniangSettingActivity again = open(HongniangSettingActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.registe_btn_registe).getVisibility());
        assertEquals("服务已开通", text(again, R.id.tv_hongniang_desc));
    }

    @Test
    public void webPagesLoadTheirUrlUnderTheirTitle() throws Exception {
        // The URL and the title reach the screen only through the "url_extra" and "title" extras.
        Intent i = new Intent(app(), WebViewActivity.class)
                .putExtra("url_extra", "http://www.payprotocol.example/p.jsp").putExtra("title", "支付条款");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("支付条款", text(page, R.id.tv_title));
        assertEquals("http://www.payprotocol.example/p.jsp",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_webview)).getLastLoadedUrl());

        // 安全中心从“我的”页面打开，不带 title
        MyinfoActivity me = open(MyinfoActivity.class);
        me.findViewById(R.id.myinfo_rl_safetycenter).performClick();
        Intent s = shadowOf(me).getNextStartedActivity();
        assertEquals(SafetyCenterWebViewActivity.class.getName(), s.getComponent().getClassName());
        // The variable is typed WebViewActivity, so the code only compiles while
        // SafetyCenterWebViewActivity is a subclass of it; the title and URL checked below come
        // without a title extra.
        WebViewActivity safety = Robolectric.buildActivity(SafetyCenterWebViewActivity.class, s).setup().get();
        assertEquals("安全中心", text(safety, R.id.tv_title));
        assertEquals("http://www.matchsite.example/safety/safety.jsp",
                shadowOf((android.webkit.WebView) safety.findViewById(R.id.webview_webview)).getLastLoadedUrl());
    }

    @Test
    public void reportRefusesEmptyTextAndSendsText() throws Exception {
        // This user's id goes in as the "uid" extra and must come back as otherid on the stored
        // report.
        User other = server.store.addUser(1, 24);
        Intent i = new Intent(app(), ReportActivity.class).putExtra("uid", other.getId());
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        // Clicked with nothing typed, so the empty-content toast is expected and no report is
        // stored.
        a.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.reports.isEmpty());

        // The complaint text is typed into report_btn_check, the field the screen sends as
        // content.
        type(a, R.id.report_btn_check, "资料是假的");
        a.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        SettingsEndpoints.Note n = settings.reports.get(0);
        assertEquals(me.getId(), n.mid);
        assertEquals(other.getId(), n.otherid);
        assertEquals("资料是假的", n.content);
    }
}
