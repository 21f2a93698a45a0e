/*
 * Drives MailActivity, the mail tab, against messages and users put straight into the server
 * store. The list joins the pull-to-refresh header, a section header, a page of messages and,
 * while there are few messages, a section of up to six recommended users. open() runs the first
 * load to its end before the resume reload starts. A separate test covers the case where the two
 * loads overlap. The tests pull, tap and reopen the tab, then check the rows, toasts, started
 * activities, the badge and the vibrator.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelneno.activity.ChatActivity;
import com.pelneno.activity.MailActivity;
import com.pelneno.activity.MainActivity;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The mail tab: its list, sections, paging, reloads and the way into a chat. */
public class MailTest extends AppTestBase {

    private User me;

    @Before
    public void login() {
        me = loginNewUser(0);
        // Class-level state the tab writes to is reset so a count or badge from one test does not
        // leak into the next.
        Commons.unReadMsgCount = 0;
        MainActivity.main_tab_new_message = null;
    }

    private User sender(String nickname) {
        // Every sender is a 24-year-old woman, which is where the "24岁" age text and the
        // recommended users come from.
        User u = server.store.addUser(1, 24);
        u.setNickname(nickname);
        return u;
    }

    /** Opens the tab; the first load ends before the return-to-tab reload starts. */
    private ActivityController<MailActivity> open() throws InterruptedException {
        // Creating alone starts the first load; only after it settles do start and resume run and
        // trigger the reload on returning to the tab.
        ActivityController<MailActivity> c = Robolectric.buildActivity(MailActivity.class).create();
        settle();
        c.start().postCreate(null).resume().visible();
        settle();
        return c;
    }

    private static ListView list(MailActivity a) {
        // The pull-to-refresh view wraps the real ListView, and its adapter positions include the
        // header rows.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_down_view)).getRefreshableView();
    }

    /** The text of a row's view, or of the view with the given id in it. */
    private static String text(ListView lv, int position, int id) {
        View row = lv.getAdapter().getView(position, null, lv);
        // Id 0 means the row itself is the TextView, as it is for section headers.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void mailListShowsMessagesAndSixInterestingUsers() throws Exception {
        User anna = sender("安娜");
        Messages m = server.store.addMessage(anna.getId(), me.getId(), "你好", 1);
        m.setSource("来自附近");
        // Eight extra senders, more than six, show that the interest section is capped at six.
        for (int i = 0; i < 8; i++) {
            sender("推荐" + i);
        }
        MailActivity a = open().get();
        ListView lv = list(a);
        ListAdapter ad = lv.getAdapter();
        // pull header, "" header, one message, the interest header, six users
        assertEquals(10, ad.getCount());
        assertEquals("安娜", text(lv, 2, R.id.mail_tv_name));
        assertEquals("来自附近", text(lv, 2, R.id.mail_tv_from));
        // An unread message shows a status mark behind its icon.
        assertNotNull(ad.getView(2, null, lv).findViewById(R.id.mail_iv_status).getBackground());
        assertEquals("可能感兴趣的Ta", text(lv, 3, 0));
        assertTrue(text(lv, 4, R.id.peoplesea_tv_age).startsWith("24岁"));
        assertEquals("消息", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        // the first interest user's call button greets them
        User first = (User) ad.getItem(4);
        // Position 4 is the first row after the interest header.
        View row = ad.getView(4, null, lv);
        row.findViewById(R.id.peoplesea_btn_call).performClick();
        settle();
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        // The greeting reaches the server as a message from me to that user.
        assertTrue(server.store.messages.stream().anyMatch(
                x -> x.getSendUserId() == me.getId() && x.getRecevUserId() == first.getId()));
    }

    @Test
    public void fewerThanSixRecommendedUsersAllShow() throws Exception {
        User anna = sender("安娜");
        server.store.addMessage(anna.getId(), me.getId(), "你好", 1);
        sender("贝贝");
        ListView lv = list(open().get());
        // pull header, "" header, one message, the interest header, both users
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("可能感兴趣的Ta", text(lv, 3, 0));
    }

    @Test
    public void aFirstOpenWhoseTwoLoadsOverlapStillPullsUpPageTwo() throws Exception {
        List<String> pages = new ArrayList<String>();
        // The handler records each page it is asked for and holds the first request on the store's
        // monitor until a later request wakes it, so the two opening loads overlap.
        server.on("/msgservice/getmsglist", req -> {
            pages.add(req.get("page"));
            // the first load answers only after the return-to-tab reload has asked for page 1
            if (pages.size() == 1) {
                server.store.wait(5000);
            } else {
                server.store.notifyAll();
            }
            return "[]";
        });
        // setup() runs create and resume together, so the create load and the resume load both ask
        // for page 1 before either one is answered.
        MailActivity a = Robolectric.buildActivity(MailActivity.class).setup().get();
        settle();
        pull(a.findViewById(R.id.pull_down_view), -300);
        settle();
        // After two overlapping page-1 loads, a pull up must still ask for page 2 and not page 3
        // or page 1 again.
        assertEquals(List.of("1", "1", "2"), pages);
    }

    @Test
    public void tappingAMessageOpensTheChat() throws Exception {
        User anna = sender("安娜");
        server.store.addMessage(anna.getId(), me.getId(), "你好", 1);
        MailActivity a = open().get();
        ListView lv = list(a);
        View row = lv.getAdapter().getView(2, null, lv);
        // Position 2 is the first message row, below the pull header and the empty-titled section
        // header.
        lv.performItemClick(row, 2, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(anna.getId(), next.getLongExtra("otheruserid", 0));
        assertEquals("安娜", next.getStringExtra("nickname"));
        // The tap clears the unread mark on the row view it was given.
        assertNull(row.findViewById(R.id.mail_iv_status).getBackground());
        // a tap on a section header opens nothing
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        // The intent from the first tap was taken above, so null means the header tap started
        // nothing new.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
        // Thirteen senders, one message each, fill a page of ten and leave three for page 2.
        for (int i = 0; i < 13; i++) {
            server.store.addMessage(sender("用户" + i).getId(), me.getId(), "你好", 1);
        }
        MailActivity a = open().get();
        PullToRefreshListView ptr = a.findViewById(R.id.pull_down_view);
        ListView lv = list(a);
        // ten a page, no interest section with more than four messages
        assertEquals(12, lv.getAdapter().getCount());
        // The newest message comes first, so the last sender added heads the list.
        assertEquals("用户12", text(lv, 2, R.id.mail_tv_name));

        // The pull up only loads more once the list has scrolled to its end.
        lv.setSelection(lv.getCount() - 1);
        settle();
        pull(ptr, -300);
        settle();
        assertEquals(15, lv.getAdapter().getCount());
        assertEquals("用户0", text(lv, 14, R.id.mail_tv_name));
        // Row 0 is the pull header, which now shows when the list was last updated.
        assertTrue(((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString().startsWith("更新于:"));

        // page 3 is empty
        lv.setSelection(lv.getCount() - 1);
        settle();
        pull(ptr, -300);
        settle();
        assertEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
        assertEquals(15, lv.getAdapter().getCount());

        // a pull down at the top reloads page 1
        lv.setSelection(0);
        settle();
        pull(ptr, 300);
        settle();
        // Reloading page 1 drops the three page-2 rows: two headers and ten messages again.
        assertEquals(12, lv.getAdapter().getCount());
    }

    @Test
    public void rightButtonReloadsAndReturningReloadsOnlyOnANewMessage() throws Exception {
        User anna = sender("安娜");
        server.store.addMessage(anna.getId(), me.getId(), "你好", 1);
        ActivityController<MailActivity> c = open();
        ListView lv = list(c.get());
        int before = lv.getAdapter().getCount();

        // Added after opening, so only the right button's reload can bring it in.
        server.store.addMessage(sender("贝贝").getId(), me.getId(), "在吗", 1);
        c.get().findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("贝贝", text(lv, 2, R.id.mail_tv_name));

        // back on the tab with a new message: reloaded from the server
        server.store.addMessage(sender("晨晨").getId(), me.getId(), "嗨", 1);
        // Leaving and coming back with a new message on the server reloads from page 1.
        c.pause().resume();
        settle();
        assertEquals("晨晨", text(lv, 2, R.id.mail_tv_name));
        assertEquals(before + 2, lv.getAdapter().getCount());

        // nothing new: no reload, so a row changed here stays
        MailActivity.msgList.remove(0);
        // The first entry of the tab's message list was removed by hand, and no new message
        // exists, so resuming must leave the list as it is.
        c.pause().resume();
        settle();
        // Had the tab reloaded, 晨晨's row would be back at position 2.
        assertEquals("贝贝", ((Messages) lv.getAdapter().getItem(2)).getSendNickName());
    }

    @Test
    public void emptyMailboxShowsTheHint() throws Exception {
        MailActivity a = open().get();
        // An empty first page also gives the no-more-messages toast.
        assertEquals("没有更多消息了", ShadowToast.getTextOfLatestToast());
        View empty = list(a).getEmptyView();
        assertNotNull(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("你还没有私信，主动联系才能收到更多的私信哦", ((TextView) empty).getText().toString());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MailActivity a = open().get();
        pressBack(a);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(d).getTitle().toString());
        // the key goes no further, so the tab stays while the dialog asks
        assertFalse(a.isFinishing());
        // Confirming leaves the app by starting the home screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void unreadBadgeRisesWithAVibration() throws Exception {
        MainActivity.main_tab_new_message = new TextView(app());
        User anna = sender("安娜");
        server.store.addMessage(anna.getId(), me.getId(), "一", 1);
        server.store.addMessage(anna.getId(), me.getId(), "二", 1);
        open();
        // Two unread messages from anna give a padded count and a 500 ms vibration.
        assertEquals(" 2 ", MainActivity.main_tab_new_message.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.main_tab_new_message.getVisibility());
        assertEquals(2, Commons.unReadMsgCount);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500L, shadowOf(vibrator).getMilliseconds());

        // after all mail is read, the next new mail alerts again
        MessageServices.setReadMsgStatus(app(), me.getId(), anna.getId());
        // With all of anna's messages read the count drops to zero and the badge hides.
        MessageServices.setUnReadMsgCountText(app(), me.getId());
        settle();
        assertEquals(View.GONE, MainActivity.main_tab_new_message.getVisibility());
        // Running the clock on one second lets the earlier 500 ms vibration end, so the next check
        // sees only a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(vibrator).isVibrating());
        // The first new message after a zero count vibrates again.
        server.store.addMessage(anna.getId(), me.getId(), "三", 1);
        MessageServices.setUnReadMsgCountText(app(), me.getId());
        settle();
        assertEquals(" 1 ", MainActivity.main_tab_new_message.getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
