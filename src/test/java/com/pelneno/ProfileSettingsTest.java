/*
 * Robolectric tests for the profile editing screens: details, lifestyle, partner requirements, the
 * monologue and the search filter that reuses the requirements layout. They also test the
 * province, city and dictionary lookups in UserUtils. Each test opens a screen, sets its spinners
 * and text fields, clicks save and waits. It then checks the toast or alert, whether the screen is
 * finishing and what the server store holds for the logged-in user. Reopening the same screen
 * afterwards checks that saved values load back into the same spinner positions.
 * PeopleseaActivity's static people list, adapter and term are written by the requirements test
 * and cleared after every test.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneno.activity.MyDetailActivity;
import com.pelneno.activity.MyFeelingActivity;
import com.pelneno.activity.MyLifeStylesActivity;
import com.pelneno.activity.MyTermsActivity;
import com.pelneno.activity.MyinfoSettingActivity;
import com.pelneno.activity.PeopleseaActivity;
import com.pelneno.adapter.PeopleseaAdapter;
import com.pelneno.bean.CityBean;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.MatcherTermServices;
import com.pelneno.util.UserUtils;
import com.pelneno.util.net.lvniao.SearchFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileSettingsTest extends AppTestBase {

    private User me;

    @Before
    public void login() {
        me = loginNewUser(0);
    }

    @After
    public void clearPeopleList() {
        // The requirements test puts a list and adapter into these static fields and saving sets
        // the term. Clearing all three keeps a stale list, adapter or term out of later tests.
        PeopleseaActivity.mUsers = null;
        PeopleseaActivity.peopleAdapter = null;
        PeopleseaActivity.mMatcherTerm = null;
    }

    /**
     * Runs the full Robolectric setup and then waits, so the screen's initial loads have finished
     * before the test reads its views.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        T a = Robolectric.buildActivity(type).setup().get();
        settle();
        return a;
    }

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    private static void choose(Activity a, int id, int position) {
        // Selects the position without animation. After a province choice the test waits with
        // settle() so that the city spinner can refill before it is read.
        spinner(a, id).setSelection(position, false);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the message of the newest dialog in this test, or null when none was shown. There is
     * no reset here, so a dialog from an earlier step could still be returned.
     */
    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void profileSettingsSaveAndComeBack() throws Exception {
        MyinfoSettingActivity tabs = open(MyinfoSettingActivity.class);
        // The tab host opens on the detail tab, and the lifestyle button switches to the lifestyle
        // tab.
        assertEquals(MyinfoSettingActivity.TAB_DETAIL, tabs.getTabHost().getCurrentTabTag());
        tabs.findViewById(R.id.myinfo_lifestyle).performClick();
        assertEquals(MyinfoSettingActivity.TAB_LIFESTYLE, tabs.getTabHost().getCurrentTabTag());

        MyDetailActivity a = open(MyDetailActivity.class);
        // Province ids are spinner position + 1, as provinceAndCityNumbering checks, so position 4
        // is stored as province 5. The city spinner then starts at that province's first city, and
        // city position 1 is stored as city id 502.
        choose(a, R.id.mydetail_sp_province, 4); // 广东
        settle();
        assertEquals("广州", spinner(a, R.id.mydetail_sp_city).getSelectedItem().toString());
        choose(a, R.id.mydetail_sp_city, 1); // 深圳
        type(a, R.id.mydetail_ed_height, "175");
        choose(a, R.id.mydetail_sp_edu, 4);
        choose(a, R.id.mydetail_sp_income, 3);
        choose(a, R.id.mydetail_sp_mirriage, 1);
        choose(a, R.id.mydetail_sp_career, 4);
        // The birthday is read from the screen before saving, so the test can check that the
        // stored value is the same one.
        String birthday = ((TextView) a.findViewById(R.id.mydetail_edit_birthday)).getText().toString();
        a.loginUser.setMemberCertification(1); // a member flag in the post makes no member
        a.findViewById(R.id.mydetail_save_btn).performClick();
        settle();
        assertEquals("保存资料成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        User saved = server.store.user(me.getId());
        assertEquals(5, saved.getInhabitProvinceId());
        assertEquals(502, saved.getInhabitCityId());
        assertEquals("深圳", UserUtils.getCityName(a, saved.getInhabitCityId()));
        assertEquals(175, saved.getStature());
        // getBirghday is the User accessor's own spelling.
        assertEquals(birthday, saved.getBirghday());
        assertEquals(4, saved.getCallingId());
        assertEquals(0, saved.getMemberCertification());

        // 再次打开显示刚保存的值；不改动再保存，职业不会下移
        for (int round = 0; round < 2; round++) {
            // Each round reopens the screen, checks every spinner against the saved values and
            // saves again unchanged. After two rounds the career and city ids must still be 4 and
            // 502, so the load-and-save round trip leaves the stored values as they were.
            MyDetailActivity again = open(MyDetailActivity.class);
            assertEquals("广东", spinner(again, R.id.mydetail_sp_province).getSelectedItem().toString());
            assertEquals("深圳", spinner(again, R.id.mydetail_sp_city).getSelectedItem().toString());
            assertEquals("175", ((EditText) again.findViewById(R.id.mydetail_ed_height)).getText().toString());
            assertEquals("本科", spinner(again, R.id.mydetail_sp_edu).getSelectedItem().toString());
            assertEquals("5000-10000元", spinner(again, R.id.mydetail_sp_income).getSelectedItem().toString());
            assertEquals("未婚", spinner(again, R.id.mydetail_sp_mirriage).getSelectedItem().toString());
            assertEquals("IT/互联网", spinner(again, R.id.mydetail_sp_career).getSelectedItem().toString());
            again.findViewById(R.id.mydetail_save_btn).performClick();
            settle();
        }
        assertEquals(4, server.store.user(me.getId()).getCallingId());
        assertEquals(502, server.store.user(me.getId()).getInhabitCityId());
    }

    @Test
    public void heightOutsideRangeIsRefused() throws Exception {
        MyDetailActivity a = open(MyDetailActivity.class);
        // 201 cm is refused with an alert, the screen stays open and the stored stature keeps its
        // starting value of 0.
        type(a, R.id.mydetail_ed_height, "201");
        a.findViewById(R.id.mydetail_save_btn).performClick();
        settle();
        assertEquals("请输入正确的身高", alert());
        assertFalse(a.isFinishing());
        assertEquals(0, server.store.user(me.getId()).getStature());
    }

    @Test
    public void lifestyleChoicesPersist() throws Exception {
        MyLifeStylesActivity a = open(MyLifeStylesActivity.class);
        int[] ids = {R.id.mydetail_sp_mudi, R.id.mydetail_sp_hobby, R.id.mydetail_sp_othertype,
                R.id.mydetail_sp_sexfirst, R.id.mydetail_sp_otherspacelove};
        // Saved positions: the first, third and fourth spinners are stored as loveStatusId 1,
        // specificId 4 and sexFirst 2, the same numbers as their positions. All five positions
        // come back when the screen is reopened.
        int[] chosen = {1, 3, 4, 2, 2};
        for (int i = 0; i < ids.length; i++) {
            choose(a, ids[i], chosen[i]);
        }
        a.findViewById(R.id.mylifestle_save_btn).performClick();
        settle();
        assertEquals("保存资料成功", ShadowToast.getTextOfLatestToast());
        User saved = server.store.user(me.getId());
        assertEquals(1, saved.getLoveStatusId());
        assertEquals(4, saved.getSpecificId());
        assertEquals(2, saved.getSexFirst());

        MyLifeStylesActivity again = open(MyLifeStylesActivity.class);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(chosen[i], spinner(again, ids[i]).getSelectedItemPosition());
        }
    }

    @Test
    public void partnerRequirementsSaveWithChecks() throws Exception {
        // No requirements are stored for a new user, and the province spinner starts at its first
        // entry.
        assertNull(MatcherTermServices.getMatcherTerm(app(), me.getId()));
        MyTermsActivity a = open(MyTermsActivity.class);
        assertEquals("北京", spinner(a, R.id.myterm_sp_province).getSelectedItem().toString());

        type(a, R.id.myterm_sp_age_min, "9");
        // There is no wait between the click and the alert check, so the age and height checks
        // finish within the click. Neither refused attempt stores a term.
        a.findViewById(R.id.myterm_save_btn).performClick();
        assertEquals("请输入正确的年龄", alert());
        type(a, R.id.myterm_sp_age_min, "22");
        type(a, R.id.myterm_sp_age_max, "30");
        type(a, R.id.myterm_sp_height_min, "100");
        a.findViewById(R.id.myterm_save_btn).performClick();
        assertEquals("请输入正确的身高", alert());
        settle();
        assertNull(MatcherTermServices.getMatcherTerm(app(), me.getId()));

        type(a, R.id.myterm_sp_height_min, "160");
        // A maximum of 0 is accepted and is stored as "160 cm and above" with no upper value.
        // Province position 1 becomes province id 2, income position 2 and education position 4
        // are saved as those positions, and getDescStr builds its sentence from them.
        type(a, R.id.myterm_sp_height_max, "0");
        choose(a, R.id.myterm_sp_province, 1);
        choose(a, R.id.myterm_sp_income, 2);
        choose(a, R.id.myterm_sp_edu, 4);
        // A one-user static list and adapter stand in for an open people list, so the test can see
        // that saving empties it and sets the static term.
        PeopleseaActivity.mUsers = new ArrayList<User>(Arrays.asList(server.store.addUser(1, 24)));
        PeopleseaActivity.peopleAdapter = new PeopleseaAdapter(app(), PeopleseaActivity.mUsers);
        a.findViewById(R.id.myterm_save_btn).performClick();
        settle();
        assertEquals("保存征友要求成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // 人海列表清空，下次刷新按新要求加载
        assertTrue(PeopleseaActivity.mUsers.isEmpty());
        assertEquals(2, PeopleseaActivity.mMatcherTerm.getInhabitId());
        User saved = server.store.user(me.getId());
        assertEquals(2, saved.getMtProvinceId());
        assertEquals("22-30岁", saved.getMtAge());
        assertEquals("160厘米以上", saved.getMtStature());
        assertEquals("我想找一个在上海身高160厘米以上，学历本科，收入最好在2000-5000元，以上不是硬性要求，请联系我！",
                UserUtils.getDescStr(saved, a));

        MyTermsActivity again = open(MyTermsActivity.class);
        assertEquals("上海", spinner(again, R.id.myterm_sp_province).getSelectedItem().toString());
        assertEquals("22", ((EditText) again.findViewById(R.id.myterm_sp_age_min)).getText().toString());
        assertEquals("160", ((EditText) again.findViewById(R.id.myterm_sp_height_min)).getText().toString());
        assertEquals(2, spinner(again, R.id.myterm_sp_income).getSelectedItemPosition());
        assertEquals(4, spinner(again, R.id.myterm_sp_edu).getSelectedItemPosition());

        // 搜索条件用同一个界面，但不显示学历和收入
        SearchFilterActivity filter = open(SearchFilterActivity.class);
        assertEquals(View.GONE, filter.findViewById(R.id.edu_layout).getVisibility());
        assertEquals(View.GONE, filter.findViewById(R.id.income_layout).getVisibility());
    }

    @Test
    public void monologueNeedsTenCharacters() throws Exception {
        // The screen fills its text box with the logged-in user's current monologue.
        me.setDesc("原来的独白");
        Intent intent = new Intent(app(), MyFeelingActivity.class);
        MyFeelingActivity a = Robolectric.buildActivity(MyFeelingActivity.class, intent).setup().get();
        settle();
        EditText content = (EditText) a.findViewById(R.id.act_myfeeling_edittext_content);
        assertEquals("原来的独白", content.getText().toString());

        // Fewer than ten characters are refused with a toast, and the stored monologue stays
        // unchanged.
        content.setText("   太短了   ");
        a.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("内心独白至少输入10个字哦", ShadowToast.getTextOfLatestToast());
        assertEquals("原来的独白", server.store.user(me.getId()).getDesc());

        // This text has 13 characters, so it is saved and the screen finishes.
        content.setText("喜欢安静地读书，也喜欢旅行");
        a.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("内心独白保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("喜欢安静地读书，也喜欢旅行", server.store.user(me.getId()).getDesc());

        // 保存失败：提示失败，界面和输入的文字都留着
        server.on("/userservice/edituser", req -> { throw new IllegalStateException("down"); });
        MyFeelingActivity failing = Robolectric.buildActivity(MyFeelingActivity.class, intent).setup().get();
        settle();
        EditText text = (EditText) failing.findViewById(R.id.act_myfeeling_edittext_content);
        text.setText("周末喜欢爬山，也喜欢做饭");
        failing.findViewById(R.id.btn_right).performClick();
        settle();
        assertEquals("内心独白保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(failing.isFinishing());
        assertEquals("周末喜欢爬山，也喜欢做饭", text.getText().toString());
        assertEquals("喜欢安静地读书，也喜欢旅行", server.store.user(me.getId()).getDesc());
    }

    @Test
    public void provinceAndCityNumbering() {
        List<String> names = Arrays.asList(UserUtils.getProvinces(app()));
        assertEquals("北京", names.get(0));
        for (int id = 1; id <= names.size(); id++) {
            // 省份 id 即列表位置 + 1
            assertEquals(names.get(id - 1), UserUtils.getProvinceName(app(), id));
            List<CityBean> cities = UserUtils.getCityList(app(), id);
            assertNotNull("省份 " + id + " 没有城市", cities);
            for (CityBean c : cities) {
                assertEquals(id, c.getProvinceId());
                assertEquals(c.getName(), UserUtils.getCityName(app(), c.getCityId()));
            }
        }
        // Ids outside 1..size, such as 0 and size + 1, give an empty string and do not throw.
        assertEquals("", UserUtils.getProvinceName(app(), 0));
        assertEquals("", UserUtils.getProvinceName(app(), names.size() + 1));
        // 城市按 cityId 查，不按在总表里的位置
        assertEquals("朝阳区", UserUtils.getCityName(app(), 102));
        // City 102 is found while id 2 gives nothing, so lookups search by cityId and not by
        // position in the full list. The loop below also requires every cityId to be unique.
        assertEquals("", UserUtils.getCityName(app(), 2));
        Set<Integer> ids = new HashSet<Integer>();
        for (CityBean c : UserUtils.getAllCityList(app())) {
            assertTrue("重复的 cityId " + c.getCityId(), ids.add(c.getCityId()));
        }
        // Dictionary id 4 is the same career entry that the detail test picks at spinner position
        // 4, and an unknown id gives an empty string.
        assertEquals("IT/互联网", UserUtils.getUserDictStr(app(), 4, UserUtils.USER_CALLING));
        assertEquals("", UserUtils.getUserDictStr(app(), 99, UserUtils.USER_CALLING));
    }
}
