/*
 * Robolectric tests for the search, search filter and nearby screens. The filter is kept as a JSON
 * string under "search_filter" through PoiUtils; SearchActivity reads it when loading, and the
 * filter screen writes it when saving. Both list screens show users in a pull-to-refresh list, so
 * the helpers here read rows from its inner ListView minus header and footer views. A pull down
 * reloads the list and a pull up adds the next page. NearbyActivity keeps its page number in a
 * static field, which is reset before every test. Greetings are checked through the messages
 * stored by the test server.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelneno.activity.ChooseSexActivity;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.net.lvniao.NearbyActivity;
import com.pelneno.util.net.lvniao.PoiUtils;
import com.pelneno.util.net.lvniao.SearchActivity;
import com.pelneno.util.net.lvniao.SearchFilterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

    private User me;

    @Before
    public void login() {
        me = loginNewUser(0);
        // currentPage is static and the greet-all test moves it to 2, so each test starts again
        // from page 1.
        NearbyActivity.currentPage = 1;
    }

    /** A user in the server's store with the given age, height and province. */
    private User person(String name, int age, int stature, int province) {
        User u = server.store.addUser(1, age);
        u.setNickname(name);
        u.setStature(stature);
        u.setInhabitProvinceId(province);
        return u;
    }

    /**
     * Both screens use the id R.id.search for their PullToRefreshListView. Rows are read from the
     * ListView inside it.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.search)).getRefreshableView();
    }

    private static int rows(Activity a) {
        ListView lv = list(a);
        // The adapter count includes header and footer views added by the pull-to-refresh list.
        // For example, a count of 4 with one header and one footer gives 2 user rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(Activity a, int i) {
        ListView lv = list(a);
        // Offsets by the header count so that i = 0 is the first user row.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** Drags a finger down (dy > 0) or up (dy < 0) across the screen's pull-to-refresh list. */
    private static void pull(Activity a, float dy) {
        pull(a.findViewById(R.id.search), dy);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Receiver ids of the logged-in user's messages, in the order the store recorded them.
     */
    private List<Long> greeted() {
        List<Long> ids = new ArrayList<Long>();
        for (Messages m : server.store.messages) {
            if (m.getSendUserId() == me.getId()) {
                ids.add(m.getRecevUserId());
            }
        }
        return ids;
    }

    @Test
    public void searchListsTheUsersOfTheSavedFilter() throws Exception {
        User anna = person("安娜", 25, 165, 2);
        anna.setLabel("爱旅行,爱读书,爱猫");
        person("老王", 45, 165, 2);
        // The filter is written to storage before the screen opens. It allows province 2 and ages
        // 20 to 30; stature 0 to 0 still lets a 165 cm user through. The 45-year-old is outside
        // the age range and is not listed.
        PoiUtils.writeDBString("search_filter", "{\"inhabitId\":2,\"startAge\":20,\"endAge\":30,"
                + "\"startStature\":0,\"endStature\":0,\"workmoneyId\":0}");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();

        assertEquals(1, rows(search));
        View row = row(search, 0);
        assertEquals("安娜", text(row, R.id.user_name_tv));
        assertEquals("25岁", text(row, R.id.user_age_tv));
        assertEquals("165cm", text(row, R.id.user_height_tv));
        LinearLayout tags = (LinearLayout) row.findViewById(R.id.search_tag_ll);
        // Three comma-separated labels give only two tag views, and the second view shows the
        // second label.
        assertEquals(2, tags.getChildCount());
        assertEquals("爱读书", ((TextView) tags.getChildAt(1)).getText().toString());

        // Clicking the row opens the profile with that user's id under "uid".
        row.findViewById(R.id.item_search_rl).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(anna.getId(), profile.getSerializableExtra("uid"));
    }

    private SearchFilterActivity filter(String ageMin, String ageMax, String heightMin, String heightMax) {
        // Fills the four range fields of a new filter screen, which uses the same ids as the
        // partner requirements screen.
        SearchFilterActivity f = Robolectric.buildActivity(SearchFilterActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.myterm_sp_age_min)).setText(ageMin);
        ((EditText) f.findViewById(R.id.myterm_sp_age_max)).setText(ageMax);
        ((EditText) f.findViewById(R.id.myterm_sp_height_min)).setText(heightMin);
        ((EditText) f.findViewById(R.id.myterm_sp_height_max)).setText(heightMax);
        return f;
    }

    private static String alertAfterSave(SearchFilterActivity f) {
        // The reset comes first, so a null result means this click showed no dialog at all.
        ShadowAlertDialog.reset();
        f.findViewById(R.id.myterm_save_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void filterAlertsOnAgeOutside10To80AndHeightOutside120To200() throws Exception {
        // Refused ages: a minimum below 10, a maximum above 80, a minimum above the maximum, and a
        // maximum of 0 with a minimum of 25. Refused heights: a minimum below 120 even with a
        // maximum of 0, a maximum above 200, and a minimum above the maximum.
        String[][] wrongAge = { { "9", "30" }, { "20", "81" }, { "30", "20" }, { "25", "0" } };
        for (String[] age : wrongAge) {
            assertEquals("请输入正确的年龄", alertAfterSave(filter(age[0], age[1], "0", "0")));
        }
        String[][] wrongHeight = { { "119", "0" }, { "150", "201" }, { "180", "160" } };
        for (String[] h : wrongHeight) {
            assertEquals("请输入正确的身高", alertAfterSave(filter("0", "0", h[0], h[1])));
        }
        // The exact limits 10, 80, 120 and 200 pass, so the checks include both ends.
        SearchFilterActivity ok = filter("10", "80", "120", "200");
        assertEquals(null, alertAfterSave(ok));
        assertTrue(ok.isFinishing());
        assertEquals("保存搜索条件成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingTheFilterReloadsTheSearch() throws Exception {
        person("小美", 22, 160, 1);
        person("小丽", 28, 175, 3);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
        // With no saved filter, both users are listed.
        assertEquals(2, rows(search));

        ((Button) search.findViewById(R.id.btn_right)).performClick();
        Intent toFilter = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), toFilter.getComponent().getClassName());
        // Robolectric only records the intent, so the test builds a filter screen itself. Province
        // position 2 is saved as inhabitId 3 together with the ranges, and the screen finishes
        // with RESULT_OK.
        SearchFilterActivity f = filter("25", "30", "170", "180");
        ((Spinner) f.findViewById(R.id.myterm_sp_province)).setSelection(2);
        f.findViewById(R.id.myterm_save_btn).performClick();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        JSONObject saved = new JSONObject(PoiUtils.readDBString("search_filter", "{}"));
        assertEquals(3, saved.getInt("inhabitId"));
        assertEquals(170, saved.getInt("startStature"));

        // Delivering the result to the search screen reloads it with the saved filter. Only the
        // 28-year-old of 175 cm in province 3 is still listed.
        shadowOf(search).receiveResult(toFilter, Activity.RESULT_OK, null);
        settle();
        assertEquals(1, rows(search));
        assertEquals("小丽", text(row(search, 0), R.id.user_name_tv));

        // the filter screen opens again with the saved values
        SearchFilterActivity again = Robolectric.buildActivity(SearchFilterActivity.class).setup().get();
        assertEquals("25", ((EditText) again.findViewById(R.id.myterm_sp_age_min)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.myterm_sp_province)).getSelectedItemPosition());
    }

    /** Registers through the registration screen with the phone at the given spot (none when null). */
    private User register(int sexButton, Location spot) throws Exception {
        // Sets the network provider's last known location, with null meaning no location, and then
        // registers through the sex choice screen. The new account becomes the logged-in user, and
        // the stored copy of it is returned.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, spot);
        Robolectric.buildActivity(ChooseSexActivity.class).setup().get().findViewById(sexButton).performClick();
        settle();
        return server.store.user(UserServices.getLoginUserId(app()));
    }

    private static Location spot(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void nearbyListsWithDistanceAndGreetsOne() throws Exception {
        // Three accounts are registered in turn: one with no location, one at the first spot, and
        // the logged-in user at the second spot.
        register(R.id.init_btn_female, null);
        User near = register(R.id.init_btn_female, spot(39.9087, 116.3975));
        me = register(R.id.init_btn_male, spot(39.9990, 116.3264));
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        settle();

        assertEquals(3, rows(nearby));
        // the one registered with no location shows no distance
        assertEquals(View.GONE, row(nearby, 1).findViewById(R.id.user_distance_tv).getVisibility());
        View row = row(nearby, 2);
        // The distance text starts with a space. It is computed from the two registered spots.
        assertEquals(" 11.7km", text(row, R.id.user_distance_tv));
        ImageView hello = (ImageView) row.findViewById(R.id.user_sayhello_iv);
        hello.performClick();
        settle();

        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
        // After a successful greeting the button stops taking clicks and changes its image, and
        // only the greeted user gets a message.
        assertFalse(hello.isClickable());
        assertEquals(R.drawable.ja_sayhello1, shadowOf(hello.getDrawable()).getCreatedFromResId());
        assertEquals(List.of(near.getId()), greeted());
    }

    @Test
    public void greetAllGreetsEveryListedUserAndReloadsPageOne() throws Exception {
        for (int i = 0; i < 3; i++) {
            person("附近的人" + i, 23 + i, 160, 1);
        }
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        settle();
        // getCallAllList returns the ids of the users the list shows, in list order.
        List<Long> listed = nearby.getCallAllList();
        assertEquals(3, listed.size());

        nearby.findViewById(R.id.nearby_call_all_btn).performClick();
        settle();

        assertEquals("群打招呼成功", ShadowToast.getTextOfLatestToast());
        // Greet-all sends one message to each listed user in list order. It then sets currentPage
        // to 2 and loads the first page again, so the same three rows remain.
        assertEquals(listed, greeted());
        assertEquals(2, NearbyActivity.currentPage);
        assertEquals(3, rows(nearby));
        // a second round the same day greets nobody twice
        nearby.findViewById(R.id.nearby_call_all_btn).performClick();
        settle();
        assertEquals(3, greeted().size());
    }

    @Test
    public void theBackKeyOnNearbyAndSearchAsksAndStays() throws Exception {
        Activity[] screens = { Robolectric.buildActivity(NearbyActivity.class).setup().get(),
                Robolectric.buildActivity(SearchActivity.class).setup().get() };
        settle();
        for (Activity a : screens) {
            ShadowAlertDialog.reset();
            // Back shows a dialog, and the screen stays open until the dialog is answered.
            pressBack(a);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void aPullDownChangesTheListOnlyWhenTheListKnows() throws Exception {
        person("小美", 22, 160, 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        settle();
        person("小丽", 28, 175, 3);
        // A user added after the first load appears only after a pull down reloads each screen.
        pull(search, 200);
        pull(nearby, 200);
        Thread.sleep(300);
        // Waits until the server has had no request for 150 ms, so both reloads have answered
        // while the main thread has not yet run their callbacks.
        while (!server.isQuiet(150)) {
            Thread.sleep(20);
        }
        // the loads are done and the main thread has not run yet
        for (Activity a : new Activity[] { search, nearby }) {
            // The ListView's own count still equals its adapter's count, so loaded data reaches
            // the adapter only on the main thread, where the list is told of it.
            assertEquals(list(a).getCount(), list(a).getAdapter().getCount());
        }
        settle();
        assertEquals(2, rows(search));
        assertEquals(2, rows(nearby));
    }

    @Test
    public void aPullUpAfterAFailedLoadAddsToTheEmptiedList() throws Exception {
        person("小美", 22, 160, 1);
        // With the server stopped, both first loads fail and the lists stay empty.
        server.stop(); // no network for the first load
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        settle();
        assertEquals(0, rows(search));
        server.start(0);
        // A pull up after the failed load fetches a page and adds it to the empty list, so the
        // search screen shows the one user.
        pull(search, -200);
        pull(nearby, -200);
        settle();
        assertEquals(1, rows(search));
    }

    @Test
    public void nearbyShowsPageOneAgainAfterTheFilter() throws Exception {
        for (int i = 0; i < 3; i++) {
            person("附近的人" + i, 23 + i, 160, 1);
        }
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        settle();
        // A pull up loads page 2, which is empty. A filter result then reloads from page one,
        // which brings back all three rows.
        pull(nearby, -200); // the second page, empty
        settle();
        Intent toFilter = new Intent(nearby, SearchFilterActivity.class);
        nearby.startActivityForResult(toFilter, 10000);
        shadowOf(nearby).receiveResult(toFilter, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, rows(nearby));
    }
}
