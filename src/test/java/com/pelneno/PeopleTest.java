/*
 * Robolectric tests for the two people-browsing screens: the recommended-user grid of
 * PeopleseaV2Activity and the liked-user list of PeopleseaActivity. Each test logs in a fresh
 * user, adds other users to the server's store, builds the screen and waits with settle(). It then
 * clicks cell views built by the grid's or list's adapter. Results are read from toasts, dialog
 * titles, started intents and the messages the server store recorded. Greeting rules depend on how
 * many greetings the logged-in user already sent that day, so tests add earlier greetings straight
 * to the store.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.activity.PeopleseaActivity;
import com.pelneno.activity.PeopleseaV2Activity;
import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.MatcherTerm;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends AppTestBase {

    private User me;

    @Before
    public void login() {
        me = loginNewUser(0);
        // mMatcherTerm is static on PeopleseaActivity and outlives a single test, so a term left
        // by the last test here would filter the next test's list.
        PeopleseaActivity.mMatcherTerm = null;
    }

    /**
     * Adds a user to the server's store through the same addUser(1, age) call that greetedEarlier
     * uses, then gives it a nickname that the list rows can show.
     */
    private User woman(String name, int age) {
        User u = server.store.addUser(1, age);
        u.setNickname(name);
        return u;
    }

    /**
     * Counts every stored message whose sender is the logged-in user, including those seeded by
     * greetedEarlier. For example, two calls on the same row followed by greetedEarlier(2) give 1
     * + 2 = 3.
     */
    private int hellosFromMe() {
        int n = 0;
        for (Messages m : server.store.messages) {
            n += m.getSendUserId() == me.getId() ? 1 : 0;
        }
        return n;
    }

    /** Greetings sent earlier today to n other users. */
    private void greetedEarlier(int n) {
        for (int i = 0; i < n; i++) {
            // Each greeting goes to a newly added user, so each one counts as a different person
            // greeted today.
            server.store.addMessage(me.getId(), server.store.addUser(1, 30).getId(), "你好", 0);
        }
    }

    /**
     * Asks the adapter for a new cell with no view to reuse, so every call shows the current state
     * of item i rather than an earlier view.
     */
    private static View gridRow(Activity a, int i) {
        GridView grid = (GridView) a.findViewById(R.id.peoplesea_gridview);
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * Clicks the greet button on a newly built cell and waits for the request and its reply before
     * the caller asserts.
     */
    private void call(Activity a, int row) throws InterruptedException {
        gridRow(a, row).findViewById(R.id.peoplesea_btn_call).performClick();
        settle();
    }

    /**
     * Throws if no dialog has been shown yet, so callers use it only after a click that should
     * raise one.
     */
    private String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void theFirstTabShowsRecommendedUsersPageByPageOpensProfilesAndGreets() throws Exception {
        for (int i = 0; i < 8; i++) {
            woman("女孩" + i, 20 + i);
        }
        PeopleseaV2Activity a = Robolectric.buildActivity(PeopleseaV2Activity.class).setup().get();
        settle();
        GridView grid = (GridView) a.findViewById(R.id.peoplesea_gridview);
        assertEquals(8, grid.getAdapter().getCount()); // two pages of six, without me
        for (int i = 0; i < 8; i++) {
            assertTrue(((User) grid.getAdapter().getItem(i)).getId() != me.getId());
        }
        User first = (User) grid.getAdapter().getItem(0);
        // The first cell is the first entry of UserServices.getRecommendUserList, so the grid
        // keeps that service's order.
        assertEquals(first.getId(), UserServices.getRecommendUserList(app(), me.getId()).get(0).getId());

        View row = gridRow(a, 0);
        ImageView avatar = (ImageView) row.findViewById(R.id.peoplesea_iv_image);
        // Waits after building the cell so that avatar loading has finished before the drawable is
        // checked.
        settle();
        assertEquals(R.drawable.defaultavatar_women, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        avatar.performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(first.getId(), profile.getSerializableExtra("uid"));
        assertTrue(profile.getBooleanExtra("isfrompeoplesea", false));

        row.findViewById(R.id.peoplesea_btn_call).performClick();
        settle();
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        // Index 0 is this greeting because this test seeds no messages before it.
        Messages hello = server.store.messages.get(0);
        assertEquals(first.getId(), hello.getRecevUserId());
        assertEquals("你好，很高兴认识你！", hello.getContent());
        assertEquals(1, server.store.messages.size());

        // greeted: the greeted look, also when the grid draws the cell again, and no second greeting
        View call = row.findViewById(R.id.peoplesea_btn_call);
        // The click changes this same view's background, with no rebuild of the cell.
        assertEquals(R.drawable.peoplesea_call_click, shadowOf(call.getBackground()).getCreatedFromResId());
        call.performClick();
        settle();
        assertEquals(1, server.store.messages.size());
        // callLook builds cells again, so row 0 keeps its greeted look from the data and row 1,
        // never greeted, keeps the plain one.
        assertEquals(R.drawable.peoplesea_call_click, callLook(a, 0));
        assertEquals(R.drawable.peoplesea_call_unclick, callLook(a, 1));
    }

    private static int callLook(Activity a, int i) {
        return shadowOf(gridRow(a, i).findViewById(R.id.peoplesea_btn_call).getBackground()).getCreatedFromResId();
    }

    @Test
    public void greetingCodesLeadToTheToastTheInterceptsOrPaying() throws Exception {
        for (int i = 0; i < 3; i++) {
            woman("女孩" + i, 20 + i);
        }
        PeopleseaV2Activity a = Robolectric.buildActivity(PeopleseaV2Activity.class).setup().get();
        settle();

        // Row 0 is greeted twice, and the second greeting ends in the same toast without a new
        // message. greetedEarlier then raises today's count step by step: at 3 the missing height
        // shows the profile dialog, at 5 the missing photo shows the photo dialog, at 10 the pay
        // screen starts. No message is added at any of these steps.
        call(a, 0); // 0
        call(a, 0); // 1: once a day, still a toast and no second message
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hellosFromMe());

        greetedEarlier(2); // 3 today, no height in the profile: profile intercept
        call(a, 1);
        assertEquals("完善资料", latestDialogTitle());
        assertEquals(3, hellosFromMe());

        me.setStature(170);
        greetedEarlier(2); // 5 today, no photo: photo intercept
        call(a, 1);
        assertEquals("上传照片", latestDialogTitle());

        me.setIcon("/photo/me.jpg");
        greetedEarlier(5); // 10 today: the daily limit, must pay
        call(a, 1);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(NoFeeMessageActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(10, hellosFromMe());

        me.setMemberCertification(1); // members have no daily limit
        call(a, 1);
        assertEquals(11, hellosFromMe());
        // The pay intent was already taken from the queue above, so null here means membership
        // skipped the pay screen this time.
        assertNull(shadowOf(a).getNextStartedActivity());

        // From here the greeting request fails on the server side. Row 2 has not been greeted, so
        // the failure toast comes from the request and not from the once-a-day rule.
        server.on("/msgservice/sayhello", req -> { throw new IllegalStateException("down"); });
        call(a, 2);
        assertEquals("打招呼失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePeopleListRunsFromItsIntentLikesAndReloadsWithNewTerms() throws Exception {
        User young = woman("小青", 22);
        woman("小成", 35);
        ActivityController<PeopleseaActivity> c = Robolectric.buildActivity(PeopleseaActivity.class).setup();
        settle();
        ListView list = (ListView) c.get().findViewById(R.id.listview);
        // Both added users are listed; the order puts the 22-year-old first.
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小青", ((TextView) row.findViewById(R.id.peoplesea_tv_name)).getText().toString());
        LinearLayout like = (LinearLayout) row.findViewById(R.id.peoplesea_btn_feel);
        assertEquals(R.drawable.userinfo_like_unclick,
                shadowOf(((ImageView) like.getChildAt(0)).getDrawable()).getCreatedFromResId());
        like.performClick();
        settle();
        assertEquals("已经加入到您的喜欢列表中", ShadowToast.getTextOfLatestToast());
        // Liking sends a message to that user, and the row's icon and text colour change in place.
        assertEquals(young.getId(), server.store.messages.get(0).getRecevUserId());
        assertEquals("我喜欢你，可以认识一下吗？", server.store.messages.get(0).getContent());
        // a liked user shows the liked icon and colour
        assertEquals(R.drawable.userinfo_like_click,
                shadowOf(((ImageView) like.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(c.get().getResources().getColor(R.color.peoplesea_item_click),
                ((TextView) like.getChildAt(1)).getCurrentTextColor());

        // saved partner terms empty the list; it reloads with them on return
        MatcherTerm term = new MatcherTerm();
        term.setStartAge(30);
        term.setEndAge(40);
        // Setting the static term and emptying the static list does what saving partner terms does
        // in MyTermsActivity. On resume the list reloads with ages 30 to 40, so only the
        // 35-year-old is left and the 22-year-old is dropped.
        PeopleseaActivity.mMatcherTerm = term;
        PeopleseaActivity.mUsers.clear();
        PeopleseaActivity.peopleAdapter.notifyDataSetChanged();
        c.pause().resume();
        settle();
        assertEquals(1, PeopleseaActivity.mUsers.size());
        assertEquals("小成", PeopleseaActivity.mUsers.get(0).getNickname());
    }
}
