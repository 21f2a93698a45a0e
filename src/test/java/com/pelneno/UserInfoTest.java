/*
 * Tests the profile screen UserInfoActivity against the store held by the server replacement. The
 * screen is opened with a "uid" extra and an "isfrompeoplesea" flag. The tests check the fields
 * and album the screen shows, the visitor list, the greeting button and the popup that opens the
 * next profile. The last test shows that a reply arriving after the screen closed does not bring
 * up the popup.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.Auth;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class UserInfoTest extends AppTestBase {

    private User me;
    private User other;

    /**
     * The nickname is set on the object addUser returned, and the tests expect the server to send
     * it back as shown.
     */
    @Before
    public void login() {
        me = loginNewUser(0);
        other = server.store.addUser(1, 24);
        other.setNickname("小美");
    }

    /**
     * The uid goes in as a long extra, which is why other tests read it back with
     * getSerializableExtra.
     */
    private UserInfoActivity open(long uid, boolean fromPeoplesea) throws InterruptedException {
        Intent intent = new Intent().putExtra("uid", uid).putExtra("isfrompeoplesea", fromPeoplesea);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aProfileShowsTheUserAndAlbumAndRecordsTheVisit() throws Exception {
        // Auth is built from JSON with video and mobile set; the test expects both the video tag
        // and the huiyuan tag to show.
        other.setAuth(server.store.gson.fromJson("{\"video\":1,\"mobile\":1}", Auth.class));
        other.setDesc("喜欢旅行");
        other.setMtStature("160-175厘米");
        other.setLabel("旅行,美食,电影,音乐");
        other.setQq("12345");
        other.setWeChat("xm_wx");
        server.store.albums.put(other.getId(), new ArrayList<String>(Arrays.asList("/photo/1.jpg", "/photo/2.jpg")));
        UserInfoActivity a = open(other.getId(), true);

        assertEquals("小美", text(a, R.id.userinfo_tv_nickname));
        assertEquals("24岁", text(a, R.id.userinfo_tv_age));
        assertEquals("喜欢旅行", text(a, R.id.userinfo_description));
        // Only the stature was set, and the sentence also carries the parts for education and
        // income.
        assertEquals("我想找一个身高160-175厘米，学历不限，收入不限，以上不是硬性要求，请联系我！", text(a, R.id.userinfo_condition));
        assertEquals("12345", text(a, R.id.userinfo_qq));
        assertEquals("xm_wx", text(a, R.id.userinfo_weixin));
        assertEquals(View.VISIBLE, a.findViewById(R.id.userinfo_video_tag).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.userinfo_huiyuan_tag).getVisibility());
        // Four comma-separated labels fill the first row with three views plus its template and
        // leave one child in the second row.
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.userinfo_tags_1)).getChildCount()); // template + 3
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.userinfo_tags_2)).getChildCount());

        assertEquals("2", text(a, R.id.userinfo_album_total));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager is zero-based, while the counter is one-based: item 1 shows "2".
        pager.setCurrentItem(1);
        assertEquals("2", text(a, R.id.userinfo_album_current));
        // a photo the server does not hold keeps the default image
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(R.drawable.no_pic, shadowOf(page.getDrawable()).getCreatedFromResId());

        // Opening with the flag true records exactly one visit to other, made by me.
        assertEquals(Arrays.asList(me.getId()), server.store.visitors.get(other.getId()));
    }

    @Test
    public void aProfileWithoutLabelsHidesTheLabelBlock() throws Exception {
        // Opened with the flag false, and this time no visitor is recorded.
        UserInfoActivity a = open(other.getId(), false);
        assertEquals(View.GONE, a.findViewById(R.id.userinfo_tag_title_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.userinfo_tags_rl).getVisibility());
        assertTrue(server.store.visitors.isEmpty());
    }

    @Test
    public void theHelloButtonGreetsAndTurnsToCalled() throws Exception {
        UserInfoActivity a = open(other.getId(), true);
        View hello = a.findViewById(R.id.other_btn_hello);
        hello.performClick();
        settle();
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        Messages m = server.store.messages.get(0);
        assertEquals(me.getId(), m.getSendUserId());
        assertEquals(other.getId(), m.getRecevUserId());
        // After the greeting the button no longer takes clicks and switches to the called
        // background.
        assertFalse(hello.isClickable());
        assertEquals(R.drawable.userinfo_called_btn, shadowOf(hello.getBackground()).getCreatedFromResId());

        // the profile the server sends again shows the greeting, and holds no password
        UserInfoActivity again = open(other.getId(), false);
        View called = again.findViewById(R.id.other_btn_hello);
        assertEquals(R.drawable.userinfo_called_btn, shadowOf(called.getBackground()).getCreatedFromResId());
        // The user cached on the device after loading the profile must carry no password.
        assertNull(UserServices.getUser(app(), other.getId()).getPassword());
    }

    @Test
    public void theNextButtonOpensTheNextProfile() throws Exception {
        User third = server.store.addUser(1, 26);
        UserInfoActivity a = open(other.getId(), true);
        // The next-profile popup is a private field, so it is read by reflection under that exact
        // name.
        java.lang.reflect.Field f = UserInfoActivity.class.getDeclaredField("userinfoNextBtnVIew");
        f.setAccessible(true);
        PopupWindow next = (PopupWindow) f.get(a);
        assertTrue(next.isShowing());

        // From the first profile the click starts a profile with other's id. Opened again, the
        // same click moves on to third.
        next.getContentView().findViewById(R.id.userinfo_next_btn).performClick();
        settle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(other.getId(), intent.getSerializableExtra("uid"));
        assertTrue(a.isFinishing());

        UserInfoActivity b = open(other.getId(), false); // the next one after that
        ((PopupWindow) f.get(b)).getContentView().findViewById(R.id.userinfo_next_btn).performClick();
        settle();
        assertEquals(third.getId(), shadowOf(b).getNextStartedActivity().getSerializableExtra("uid"));
    }

    @Test
    public void leavingBeforeTheProfileArrivesShowsNothingOnTheClosedScreen() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The handler waits on the latch, so the profile reply cannot arrive before the screen has
        // been destroyed.
        server.on("/searchservice/getuser", req -> {
            left.await();
            return server.store.gson.toJson(other);
        });
        Intent intent = new Intent().putExtra("uid", other.getId());
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        c.get().findViewById(R.id.btn_left).performClick();
        // The screen is taken through pause, stop and destroy while the reply is still held back.
        c.pause().stop().destroy();
        left.countDown();
        settle();
        java.lang.reflect.Field f = UserInfoActivity.class.getDeclaredField("userinfoNextBtnVIew");
        f.setAccessible(true);
        // The reply arrives only after the destroy, and the popup on the closed screen must still
        // not be showing.
        assertFalse(((PopupWindow) f.get(c.get())).isShowing());
    }
}
