/*
 * Robolectric tests that drive registration, the registration guide, login, the account screens
 * and the splash screen through their views. They check toasts, alerts, started activities, and
 * the state kept in the base class's server store and the local account database. Most flows make
 * network calls on worker threads, so each test calls settle after an action before checking
 * results; the overridden settle also waits while a progress dialog shows. Helpers start an
 * activity through its full setup, pop the next started intent, read the latest alert message, and
 * set or read text fields by id.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneno.activity.ChooseSexActivity;
import com.pelneno.activity.LoginActivity;
import com.pelneno.activity.MainActivity;
import com.pelneno.activity.MyAccountActivity;
import com.pelneno.activity.RegGuidActivity;
import com.pelneno.activity.RegProtocolActivity;
import com.pelneno.activity.RegUserNameActivity;
import com.pelneno.activity.SplashScreenActivity;
import com.pelneno.bean.User;
import com.pelneno.db.DBManager;
import com.pelneno.db.DbUser;
import com.pelneno.jimo.R;
import com.pelneno.service.RegGuidService;
import com.pelneno.service.UserServices;
import com.pelneno.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** Registration, the registration guide, login and the account screens, and the start. */
public class AccountTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() runs the activity through create, start and resume, so its views and click
        // handlers are ready.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static Intent next(Activity a) {
        // Each call removes the intent it returns, so a second call sees the next intent or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Also waits while the screen's progress dialog shows (a cold worker may not have called yet). */
    @Override
    protected void settle() throws InterruptedException {
        // The 8 s limit keeps a dialog that never closes from hanging the test.
        long end = System.currentTimeMillis() + 8000;
        Dialog d;
        do {
            super.settle();
            // Settling repeats while the newest dialog is a showing ProgressDialog; any other
            // dialog, or none, ends the loop after one pass.
            d = ShadowDialog.getLatestDialog();
        } while (d instanceof ProgressDialog && d.isShowing() && System.currentTimeMillis() < end);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void quickRegistrationCreatesAnAccountThatCanLogIn() throws Exception {
        // Spinner position 7 is expected to give age 25, and the female button sex 1.
        ChooseSexActivity a = start(ChooseSexActivity.class);
        ((Spinner) a.findViewById(R.id.init_sp_age)).setSelection(7);
        a.findViewById(R.id.init_btn_female).performClick();
        settle();

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A successful quick registration opens the guide and finishes the sex screen.
        assertEquals(RegGuidActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        long uid = UserServices.getLoginUserId(a);
        User u = server.store.user(uid);
        assertEquals(1, u.getSex());
        assertEquals(25, u.getAge());
        assertEquals("official", u.getFromChannel());
        // The generated credentials are also stored locally under the new uid.
        DbUser saved = new DBManager(a).queryByUid(uid);
        assertEquals(u.getUsername(), saved.name);
        assertEquals(u.getPassword(), saved.password);
        // the given account passes the login screen's own rules
        assertTrue(saved.name.length() >= 5 && StringUtils.isLetterOrNum(saved.name)
                && StringUtils.isLetterOrNum(saved.password));
        // Logging in with the stored credentials resolves to the same uid.
        assertEquals(uid, UserServices.getUidByName(a, saved.name, saved.password));

        // with no user of the other sex the guide has nothing to ask: on to the main screen, no account made
        RegGuidActivity guide = start(RegGuidActivity.class);
        settle();
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
        assertEquals(1, server.store.users.size());
    }

    @Test
    public void quickRegistrationWithoutServerSaysSoAndUnlocksTheButtons() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening, so every
        // request to that address fails to connect.
        ServerSocket s = new ServerSocket(0);
        // JiangaiUtil.getServerURLTitle reads this property, so the app now points at the dead
        // port.
        System.setProperty("jiangai.server", "http://127.0.0.1:" + s.getLocalPort());
        s.close();
        ChooseSexActivity a = start(ChooseSexActivity.class);
        a.findViewById(R.id.init_btn_male).performClick();
        // While the request runs, the buttons are not clickable, which blocks a second request.
        assertFalse(a.findViewById(R.id.init_btn_female).isClickable());
        settle();

        assertEquals("网络不给力啊，请稍后再试", ShadowToast.getTextOfLatestToast());
        // After the failure both buttons work again and nobody is logged in.
        assertTrue(a.findViewById(R.id.init_btn_male).isClickable());
        assertTrue(a.findViewById(R.id.init_btn_female).isClickable());
        assertNull(next(a));
        assertEquals(0, UserServices.getLoginUserId(a));
    }

    @Test
    public void registrationGuideAsksAboutTheFateUserUntilNoQuestionIsLeft() throws Exception {
        // loginNewUser(0) gives a logged-in user of sex 0; the other user, of sex 1 and age 27
        // with blood, province and marriage ids of 1, is the one the guide asks about.
        User me = loginNewUser(0);
        User other = server.store.addUser(1, 27);
        other.setBloodId(1);
        other.setInhabitProvinceId(1);
        other.setMarriageId(1);
        RegGuidActivity a = start(RegGuidActivity.class);
        settle();
        // total is read from the service, so the test follows however many questions the server
        // offers, as long as there are at least 4.
        int total = RegGuidService.findRegGuidList(a, me.getId()).size();
        assertTrue(total >= 4);

        a.findViewById(R.id.btn_right).performClick(); // 刷新 shows another question, same count
        settle();
        // Refreshing changes the question but not the counter, which still shows 1 of total.
        assertEquals("(1/" + total + ")", text(a, R.id.regguid_tv_count));
        StringBuilder asked = new StringBuilder();
        for (int k = 1; k <= total; k++) {
            assertEquals("(" + k + "/" + total + ")", text(a, R.id.regguid_tv_count));
            String q = text(a, R.id.regguid_tv_content);
            // A question that is empty or still holds a "{" placeholder has a template that was
            // not filled.
            assertFalse(q, q.isEmpty() || q.contains("{"));
            asked.append(q);
            Button b = a.findViewById(R.id.regguid_btn_1);
            assertEquals(View.VISIBLE, b.getVisibility());
            // Answering with the first button moves the counter on by one.
            b.performClick();
            settle();
        }
        String all = asked.toString();
        // The questions are expected to show the other user's details: the id 1 values read as
        // blood type A, Beijing and unmarried, along with the age 27.
        assertTrue(all, all.contains("A型血") && all.contains("27岁") && all.contains("北京")
                && all.contains("未婚"));
        // After the last answer the guide goes on to the main screen, and the server has no
        // questions left.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(0, RegGuidService.findRegGuidList(a, me.getId()).size());
    }

    @Test
    public void aFailedAnswerIsReported() throws Exception {
        loginNewUser(0);
        server.store.addUser(1, 27);
        // Making the answer endpoint throw turns the answer request into a server failure.
        server.on("/regservice/answer", req -> { throw new IllegalStateException("down"); });
        RegGuidActivity a = start(RegGuidActivity.class);
        settle();
        a.findViewById(R.id.regguid_btn_1).performClick();
        settle();
        // The guide reports the failure in a toast.
        assertEquals("回答提交失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementOpensFromRegistrationAndCloses() {
        ChooseSexActivity a = start(ChooseSexActivity.class);
        // The agreement link on the sex screen opens the protocol screen, whose back button closes
        // it.
        a.findViewById(R.id.tv_registe_info).performClick();
        assertEquals(RegProtocolActivity.class.getName(), next(a).getComponent().getClassName());

        RegProtocolActivity p = start(RegProtocolActivity.class);
        assertEquals("用户注册协议", text(p, R.id.tv_title));
        p.findViewById(R.id.btn_left).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void loginChecksItsRulesThenTheServer() throws Exception {
        User u = server.store.addUser(0, 30);
        LoginActivity a = start(LoginActivity.class);
        // Each case breaks one rule, in order: an empty field, a name under 5 characters, a
        // character other than letters or digits, and a wrong password that the server rejects.
        String[][] cases = {
                {"", "abcdef", "用户名和密码不能为空"},
                {"abcd", "abcdef", "用户名不可小于5个字符"},
                {"abc_de", "abcdef", "用户名和密码只能使用英文字母或数字"},
                {u.getUsername(), "wrong1", "用户名或密码错误"}};
        // The same screen is reused; each case retypes both fields and must show its alert and
        // start nothing.
        for (String[] c : cases) {
            type(a, R.id.login_ed_username, c[0]);
            type(a, R.id.login_ed_password, c[1]);
            a.findViewById(R.id.login_btn_login).performClick();
            settle();
            assertEquals(c[2], alert());
            assertNull(next(a));
        }

        // The name from the last case stays in the field, so only the right password is typed.
        type(a, R.id.login_ed_password, u.getPassword());
        a.findViewById(R.id.login_btn_login).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // A good login opens the main screen and records the user as logged in.
        assertEquals(u.getId(), UserServices.getLoginUserId(a));
    }

    @Test
    public void dropDownListsSavedAccountsAndFillsBothFields() {
        DBManager db = new DBManager(app());
        // Two accounts are saved straight into the local database before the login screen opens.
        for (long uid : new long[] {100001, 100002}) {
            DbUser d = new DbUser();
            d.uid = uid;
            d.name = String.valueOf(uid);
            d.password = "pw" + uid;
            db.save(d);
        }
        db.closeDB();
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.dropdown_button).performClick();

        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        assertEquals(2, list.getCount());
        // Items are expected in the order they were saved, so position 1 is the second account.
        assertEquals("100002", list.getItemAtPosition(1).toString());
        // Clicking an item fills both fields and closes the list.
        list.performItemClick(null, 1, 1);
        assertEquals("100002", text(a, R.id.login_ed_username));
        assertEquals("pw100002", text(a, R.id.login_ed_password));
        assertFalse(pop.isShowing());
    }

    @Test
    public void accountScreenSetsAUserNameAndSwitchesAccount() throws Exception {
        User u = loginNewUser(0);
        MyAccountActivity acc = start(MyAccountActivity.class);
        settle();
        // A fresh account is expected to use its id as its user name and to offer the create
        // button.
        assertEquals("ID:" + u.getId(), text(acc, R.id.account_tv_id));
        assertEquals("用户名:" + u.getId(), text(acc, R.id.account_tv_name));
        assertEquals(View.VISIBLE, acc.findViewById(R.id.account_btn_create).getVisibility());
        acc.findViewById(R.id.account_btn_create).performClick();
        assertEquals(RegUserNameActivity.class.getName(), next(acc).getComponent().getClassName());

        RegUserNameActivity r = start(RegUserNameActivity.class);
        // Bad input is rejected on the spot: a number not starting with 1, then passwords that do
        // not match.
        String[][] cases = {
                {"23800000000", "abc123", "abc123", "请输入正确手机号"},
                {"13800000000", "abc123", "abc124", "两次输入的密码不同，请重新输入"}};
        for (String[] c : cases) {
            type(r, R.id.registe_ed_username, c[0]);
            type(r, R.id.registe_ed_password, c[1]);
            type(r, R.id.registe_ed_password_again, c[2]);
            r.findViewById(R.id.registe_btn_registe).performClick();
            // These checks run without the server, so no settle is needed.
            assertEquals(c[3], alert());
        }
        // Fixing the second password leaves valid input.
        type(r, R.id.registe_ed_password_again, "abc123");
        r.findViewById(R.id.registe_btn_registe).performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
        // The new name is saved both on the server and in the local database.
        assertEquals("13800000000", server.store.user(u.getId()).getUsername());
        assertEquals("13800000000", new DBManager(app()).queryByUid(u.getId()).name);

        // the name is now taken for anyone else
        loginNewUser(1);
        RegUserNameActivity taken = start(RegUserNameActivity.class);
        // A second user trying the same number gets the taken message and an emptied name field.
        type(taken, R.id.registe_ed_username, "13800000000");
        type(taken, R.id.registe_ed_password, "abc123");
        type(taken, R.id.registe_ed_password_again, "abc123");
        taken.findViewById(R.id.registe_btn_registe).performClick();
        settle();
        assertEquals("这个帐号已经被使用了，换一个手机号吧", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(taken, R.id.registe_ed_username));

        // a named account no longer offers it; switching opens login and closes the others
        UserServices.setLoginUserId(app(), u.getId());
        // The first user is logged in again, and their account now has a name.
        MyAccountActivity named = start(MyAccountActivity.class);
        settle();
        // The create button is hidden once the account has a name.
        assertEquals(View.GONE, named.findViewById(R.id.account_btn_create).getVisibility());
        named.findViewById(R.id.account_btn_switch).performClick();
        assertEquals(LoginActivity.class.getName(), next(named).getComponent().getClassName());
        // Switching opens login and finishes both account screens, including the one opened
        // earlier in the test.
        assertTrue(named.isFinishing() && acc.isFinishing());
    }

    @Test
    public void splashLeadsToRegistrationOrToTheMainScreen() {
        SplashScreenActivity a = start(SplashScreenActivity.class);
        // Idling the main looper for 3 s runs any delayed step of the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With nobody logged in, the splash leads to registration and finishes.
        assertEquals(ChooseSexActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        loginNewUser(0);
        SplashScreenActivity b = start(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent i = next(b);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // With a logged-in user, the splash opens the main screen and marks where it came from.
        assertEquals("SplashScreenActivity", i.getStringExtra("fromActivity"));
    }
}
