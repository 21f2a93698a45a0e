/*
 * Drives MainActivity and the daily-picks screen under Robolectric against the server object from
 * AppTestBase, checking the tab bar, the unread-mail badge and head notice, the visitor window at
 * the bottom, the double-back exit, the update offer and the push alias. MainActivity keeps its
 * tab host, radio group, both popup windows and the last bottom-window time in static fields, so
 * every test starts from reset, which also logs in the user whose id the assertions compare
 * against. Each step that talks to the server or posts work is followed by settle before anything
 * is asserted.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelneno.activity.LoginPKActivity;
import com.pelneno.activity.MainActivity;
import com.pelneno.activity.receiver.JPushReceiver;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.UnKillService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class MainScreenTest extends AppTestBase {

    /**
     * The user logged in before each test; mail and visitors are stored under its id.
     */
    private User me;

    @Before
    public void reset() {
        me = loginNewUser(0);
        // These statics outlive a single activity in the shared JVM, so each test clears the
        // popups, the unread count and the push alias; a null uid lets a later assertion show that
        // this test's run set it.
        MainActivity.headMenuDialogWindow = null;
        MainActivity.bottomDialogWindow = null;
        // Setting the last bottom-window time to now keeps the visitor window from opening; tests
        // that want it set this to zero before opening.
        MainActivity.lastWindowDownShowTime = System.currentTimeMillis();
        Commons.unReadMsgCount = 0;
        JPushReceiver.uid = null;
    }

    private ActivityController<MainActivity> open(Intent intent) throws InterruptedException {
        // setup takes the screen from create through resume, and settle runs before returning so
        // callers see the state after the opening work.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return c;
    }

    private void mailFrom(User other, int count) {
        for (int i = 0; i < count; i++) {
            // Each message goes from the other user to me with a numbered text, so a count of five
            // shows as five unread in the badge.
            server.store.addMessage(other.getId(), me.getId(), "你好" + i, 1);
        }
    }

    /**
     * Checks all five tabs against the one expected to be checked: that tab must use the click
     * colour and its clicked top drawable, the other four the unclick colour and their normal
     * drawable. Index 1 of getCompoundDrawables is the top drawable, and the shadow reports which
     * resource it was created from.
     */
    private void assertTabLook(MainActivity a, int checkedIndex) {
        int click = a.getResources().getColor(R.color.main_item_click);
        int unclick = a.getResources().getColor(R.color.main_item_unclick);
        int[] clicked = {R.drawable.icon_1_clicked, R.drawable.icon_2_clicked, R.drawable.icon_3_clicked,
                R.drawable.icon_4_clicked, R.drawable.icon_5_clicked};
        int[] normal = {R.drawable.icon_1_n, R.drawable.icon_2_n, R.drawable.icon_3_n, R.drawable.icon_4_n,
                R.drawable.icon_5_n};
        for (int i = 0; i < 5; i++) {
            RadioButton rb = (RadioButton) MainActivity.group.getChildAt(i);
            boolean on = i == checkedIndex;
            assertEquals(on ? click : unclick, rb.getCurrentTextColor());
            assertEquals(on ? clicked[i] : normal[i],
                    shadowOf(rb.getCompoundDrawables()[1]).getCreatedFromResId());
        }
    }

    @Test
    public void tabsSwitchWithTheirLookAndTheBadgeCountsUnreadMail() throws Exception {
        // Five mails from one sender; on open the badge shows them padded with a space on each
        // side.
        mailFrom(server.store.addUser(1, 22), 5);
        MainActivity a = open(new Intent()).get();

        assertEquals(MainActivity.TAB_PEOPLESEA, MainActivity.tabHost.getCurrentTabTag());
        assertTabLook(a, 0);
        TextView badge = (TextView) a.findViewById(R.id.main_tab_new_message);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(" 5 ", badge.getText().toString());

        String[] tags = {MainActivity.TAB_PEOPLESEA, MainActivity.TAB_ACCOST, MainActivity.TAB_MAIL,
                MainActivity.TAB_LOVERSHOW, MainActivity.TAB_MYINFO};
        int[] radios = {R.id.main_peoplesea, R.id.main_accost, R.id.main_mail, R.id.main_lovershow, R.id.main_myinfo};
        // Walks from the last tab down to the first so every click changes the tab, since the
        // first tab is already checked when the screen opens.
        for (int i = 4; i >= 0; i--) {
            a.findViewById(radios[i]).performClick();
            settle();
            assertEquals(tags[i], MainActivity.tabHost.getCurrentTabTag());
            assertTabLook(a, i);
        }

        // Set directly, the badge drops the padding: 42 shows as 42, 120 shows as 120+, and 0
        // hides the badge.
        MainActivity.setUnReadMsgCount(42);
        assertEquals("42", badge.getText().toString());
        MainActivity.setUnReadMsgCount(120);
        assertEquals("120+", badge.getText().toString());
        MainActivity.setUnReadMsgCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        // push alias and analytics run through their stand-ins with the login id
        assertEquals(String.valueOf(me.getId()), JPushReceiver.uid);
    }

    /** The intents the screen started, looking for one of the given class or action. */
    private static Intent started(android.app.Activity a, Class<?> cls, String action) {
        // Drains the shadow's queue of started intents until one matches by component class name
        // or by action; intents passed over are consumed, so a second call only sees later starts,
        // and null means nothing matched.
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if ((cls != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
                    || (action != null && action.equals(i.getAction()))) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void headNoticeShowsUnreadMailOnTabChangeButNotOnTheMailTab() throws Exception {
        // One unread mail, so the notice names a count of one.
        mailFrom(server.store.addUser(1, 22), 1);
        MainActivity a = open(new Intent()).get();

        a.findViewById(R.id.main_accost).performClick();
        settle();
        // Leaving the first tab brings up the head notice with the unread count.
        assertTrue(MainActivity.headMenuDialogWindow.isShowing());
        View notice = MainActivity.headMenuDialogWindow.getContentView();
        assertEquals("您有1封未读信件，点击查看",
                ((TextView) notice.findViewById(R.id.notic_banner_tv_headmenustr)).getText().toString());

        a.findViewById(R.id.main_mail).performClick();
        settle();
        // On the mail tab itself the notice is hidden.
        assertFalse(MainActivity.headMenuDialogWindow.isShowing());

        a.findViewById(R.id.main_myinfo).performClick();
        settle();
        assertTrue(MainActivity.headMenuDialogWindow.isShowing());
        // Tapping the banner switches to the mail tab and dismisses the notice.
        MainActivity.headMenuDialogWindow.getContentView().findViewById(R.id.notic_banner_ll_main).performClick();
        settle();
        assertEquals(MainActivity.TAB_MAIL, MainActivity.tabHost.getCurrentTabTag());
        assertFalse(MainActivity.headMenuDialogWindow.isShowing());
    }

    @Test
    public void bottomWindowOffersTheRecentVisitorAndGreetsIt() throws Exception {
        User visitor = server.store.addUser(1, 23);
        visitor.setNickname("小雨");
        // One recent visitor, listed under my id, is what the bottom window offers.
        server.store.visitors.put(me.getId(), new java.util.ArrayList<Long>(java.util.Arrays.asList(visitor.getId())));
        // Zero makes the time since the last showing long enough, so the window opens with the
        // screen.
        MainActivity.lastWindowDownShowTime = 0;
        MainActivity a = open(new Intent()).get();

        assertTrue(MainActivity.bottomDialogWindow.isShowing());
        View window = MainActivity.bottomDialogWindow.getContentView();
        assertTrue(((TextView) window.findViewById(R.id.windowdown_msgContext)).getText().toString().startsWith("小雨"));
        // The call button sends a fixed greeting from me to the visitor, checked as the newest
        // stored message, then closes the window.
        window.findViewById(R.id.window_down_call_btn).performClick();
        settle();
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        Messages hello = server.store.messages.get(server.store.messages.size() - 1);
        assertEquals(me.getId(), hello.getSendUserId());
        assertEquals(visitor.getId(), hello.getRecevUserId());
        assertEquals("看到你来看过我，打个招呼吧！", hello.getContent());
        assertFalse(MainActivity.bottomDialogWindow.isShowing());

        // shown at most once in the interval
        a.findViewById(R.id.main_accost).performClick();
        settle();
        // Changing tab does not reopen it, since it was shown moments ago.
        assertFalse(MainActivity.bottomDialogWindow.isShowing());
    }

    @Test
    public void aSecondBackWithinTwoSecondsClosesTheScreenAndItsBottomWindow() throws Exception {
        User visitor = server.store.addUser(1, 23);
        server.store.visitors.put(me.getId(), new java.util.ArrayList<Long>(java.util.Arrays.asList(visitor.getId())));
        MainActivity.lastWindowDownShowTime = 0;
        ActivityController<MainActivity> c = open(new Intent());
        MainActivity a = c.get();
        assertTrue(MainActivity.bottomDialogWindow.isShowing());

        // onKeyDown is called directly, and the same event serves for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back only warns with a toast and leaves the bottom window up.
        assertFalse(a.isFinishing());
        assertTrue(MainActivity.bottomDialogWindow.isShowing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second press straight after finishes the screen.
        assertTrue(a.isFinishing());
        // Destroying the screen sets the static window reference back to null.
        c.pause().stop().destroy();
        assertNull(MainActivity.bottomDialogWindow);
    }

    @Test
    public void fromTheSplashANewerVersionIsOfferedForInstall() throws Exception {
        // A server version above the installed one brings the install dialog, here because the
        // intent says it came from the splash screen.
        server.main.latestVersion = "1.10";
        MainActivity a = open(new Intent().putExtra("fromActivity", "SplashScreenActivity")).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirm_install), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.confirm_install_hint), shadowOf(dialog).getMessage().toString());
        // Accepting starts a VIEW intent on the download address built from the server URL and the
        // version.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent install = started(a, null, Intent.ACTION_VIEW);
        assertEquals(server.url() + "/download/jimo-1.10.apk", install.getDataString());
        assertEquals("", a.getIntent().getStringExtra("fromActivity"));
    }

    @Test
    public void theCurrentVersionGetsNoOfferAndNoCheckWithoutTheSplash() throws Exception {
        // With the server's default version the splash check finds nothing newer and toasts
        // instead of showing a dialog.
        open(new Intent().putExtra("fromActivity", "SplashScreenActivity"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Without the splash extra no check runs, so even a newer version brings no dialog.
        server.main.latestVersion = "2.0";
        open(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theFirstOpenOfTheDayOpensTodaysPicksOnce() throws Exception {
        // The first open starts today's picks and a second one the same day does not, so the shown
        // state persists between screens.
        MainActivity first = open(new Intent()).get();
        assertNotNull(started(first, LoginPKActivity.class, null));

        MainActivity second = open(new Intent()).get();
        assertNull(started(second, LoginPKActivity.class, null));
    }

    @Test
    public void theServiceSetsThePushAliasToTheLoginId() throws Exception {
        // Starting UnKillService alone, with no MainActivity, must also set the push alias to the
        // login id.
        Robolectric.buildService(UnKillService.class).create().startCommand(0, 1);
        settle();
        assertEquals(String.valueOf(me.getId()), JPushReceiver.uid);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysPicksGreetTheChosenAndCloseAfterFivePicks() throws Exception {
        // Six named candidates fill the pairs the pick screen shows.
        me.setStature(175);
        me.setIcon("/photo/me.jpg");
        for (int i = 0; i < 6; i++) {
            User w = server.store.addUser(1, 20 + i);
            w.setNickname("女孩" + i);
        }
        LoginPKActivity a = Robolectric.buildActivity(LoginPKActivity.class).setup().get();
        settle();
        // The first card starts with a nickname and the second ends with 岁.
        assertTrue(text(a, R.id.pk_text_name_1).startsWith("女孩"));
        assertTrue(text(a, R.id.pk_text_name_2).endsWith("岁"));

        // 刷新 brings a pair without using a pick
        a.findViewById(R.id.btn_right).performClick();
        settle();
        // allPKCount counts the picks left; a refresh leaves it at 5 and stores no message.
        assertEquals(5, a.allPKCount);
        assertTrue(server.store.messages.isEmpty());

        String chosen = text(a, R.id.pk_text_name_1);
        a.findViewById(R.id.pk_btn_1).performClick();
        settle();
        Messages hello = server.store.messages.get(0);
        assertEquals(me.getId(), hello.getSendUserId());
        // The first label begins with the recipient's nickname and a space, which ties the
        // greeting to the card that was chosen.
        assertTrue(chosen.startsWith(server.store.user(hello.getRecevUserId()).getNickname() + " "));
        assertEquals("在今日推荐里我选择了你，交个朋友吧！", hello.getContent());

        // Picks two to five alternate between the second card's row and the first card's button;
        // the screen stays open until the fifth pick, then finishes.
        for (int pick = 2; pick <= 5; pick++) {
            assertFalse(a.isFinishing());
            a.findViewById(pick % 2 == 0 ? R.id.pk_ll_pk_2 : R.id.pk_btn_1).performClick();
            settle();
        }
        assertTrue(a.isFinishing());
    }
}
