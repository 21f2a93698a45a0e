/*
 * Exercises the user's own page and the screens that show its photos under Robolectric against the
 * server from AppTestBase: profile fields and visitors, editing nickname and description through
 * the shared edit dialog, uploading from gallery and camera, and the album grid. Photos are real
 * JPEG files written by picture, and the camera path is driven by writing a fixed file under
 * TEMP_PATH and delivering a result with no data. After camera uploads the same picture is
 * followed through MyinfoActivity, MyPicActivity, another user's view of the profile and the
 * people grid.
 */
package com.pelneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.activity.MyPicActivity;
import com.pelneno.activity.MyinfoActivity;
import com.pelneno.activity.PeopleseaV2Activity;
import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.User;
import com.pelneno.common.ConfigConstant;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyinfoTest extends AppTestBase {

    private User me;

    @Before
    public void login() {
        me = loginNewUser(1);
    }

    private MyinfoActivity openMyPage() throws Exception {
        // Builds a new page on each call, so calling it again after changes shows what the server
        // now returns.
        MyinfoActivity a = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
        settle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small picture written where the camera (or a gallery) would leave it. */
    private static File picture(File file) throws Exception {
        return picture(file, 40);
    }

    /**
     * Writes a width-by-30 bitmap filled with one colour as JPEG at quality 90; only the width
     * matters to the tests that check how the screens scale it.
     */
    private static File picture(File file, int width) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFFF05A78);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void myPageShowsServerDataAndVisitors() throws Exception {
        me.setDesc("喜欢旅游和电影");
        // Credit grade 2 should show the second credit row and hide the third; info level 80 shows
        // as 80%.
        me.setCreditGrade(2);
        me.setInfoLevel(80);
        me.setMemberCertification(1);
        // Two album entries make the album count label read 2.
        server.store.albums.put(me.getId(), new ArrayList<String>(Arrays.asList("/photo/a.jpg", "/photo/b.jpg")));
        User visitor = server.store.addUser(0, 30);
        server.store.visitors.put(me.getId(), new ArrayList<Long>(Arrays.asList(visitor.getId())));

        MyinfoActivity a = openMyPage();
        assertEquals(me.getNickname(), text(a, R.id.myinfo_nickname));
        assertEquals("喜欢旅游和电影", text(a, R.id.myinfo_desc));
        assertEquals("80%", text(a, R.id.myinfo_info_text));
        assertEquals("已认证", text(a, R.id.myinfo_member_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.myinfo_chengxin_l2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_chengxin_l3).getVisibility());
        assertEquals("2", text(a, R.id.myinfo_album_count));

        // 访客：横向列表里一个头像，点开是 Ta 的资料
        HorizontalListView visitors = (HorizontalListView) a.findViewById(R.id.myinfo_visitor_listview);
        // The list is measured and laid out at 480 by 64 by hand before its children are counted;
        // one visitor must yield one child with a real width.
        visitors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        visitors.layout(0, 0, 480, 64);
        assertEquals(1, visitors.getChildCount());
        assertTrue(visitors.getChildAt(0).getMeasuredWidth() > 0);
        // Tapping the avatar opens UserInfoActivity with the visitor's id as the uid extra.
        visitors.getChildAt(0).findViewById(R.id.horiz_list_imageview).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(visitor.getId(), profile.getExtras().getSerializable("uid"));

        // 各行打开自己的界面
        a.findViewById(R.id.myinto_rl_album).performClick();
        assertEquals(MyPicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // 返回键先问一下，确定后回到桌面
        pressBack(a);
        // Back first asks in an alert; the screen stays until the positive button, which starts a
        // home-category intent.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(a.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void editingNicknameAndDescriptionSaves() throws Exception {
        MyinfoActivity a = openMyPage();

        a.findViewById(R.id.edit_nickname_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.jiangai_dialog_edit);
        // The edit dialog opens prefilled with the current nickname.
        assertEquals(me.getNickname(), edit.getText().toString());
        // Whitespace alone counts as empty: the toast appears and the dialog stays open.
        edit.setText("  ");
        dialog.findViewById(R.id.jiangai_dialog_ok).performClick();
        settle();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        edit.setText("小雨");
        dialog.findViewById(R.id.jiangai_dialog_ok).performClick();
        settle();
        // A valid name closes the dialog and updates both the label and the stored user.
        assertFalse(dialog.isShowing());
        assertEquals("小雨", text(a, R.id.myinfo_nickname));
        assertEquals("小雨", server.store.user(me.getId()).getNickname());

        a.findViewById(R.id.myinfo_desc_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.jiangai_dialog_edit)).setText("周末喜欢爬山");
        dialog.findViewById(R.id.jiangai_dialog_ok).performClick();
        settle();
        assertEquals("周末喜欢爬山", text(a, R.id.myinfo_desc));
        assertEquals("周末喜欢爬山", server.store.user(me.getId()).getDesc());

        // 保存失败时对话框留着，页面上还是原来的描述
        server.on("/userservice/edituser", req -> { throw new IllegalStateException("down"); });
        a.findViewById(R.id.myinfo_desc_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.jiangai_dialog_edit)).setText("不要了");
        dialog.findViewById(R.id.jiangai_dialog_ok).performClick();
        settle();
        assertEquals("保存失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("周末喜欢爬山", text(a, R.id.myinfo_desc));
        // 取消不保存
        dialog.findViewById(R.id.jiangai_dialog_cancel).performClick();
        // Cancel only closes, so the stored description is still the last saved one.
        assertFalse(dialog.isShowing());
        assertEquals("周末喜欢爬山", server.store.user(me.getId()).getDesc());
    }

    @Test
    public void avatarPhotoFromGalleryIsUploadedAndAlbumReloads() throws Exception {
        MyinfoActivity a = openMyPage();
        // Tapping the avatar offers a choice list; item 1 starts a GET_CONTENT picker.
        a.findViewById(R.id.myinfo_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        File picked = picture(File.createTempFile("picked", ".jpg"));
        // Answering the picker with a file Uri uploads that file; it becomes the only album entry
        // and the icon, and the count label reads 1.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<String> album = server.store.albums.get(me.getId());
        assertEquals(1, album.size());
        assertEquals(album.get(0), server.store.user(me.getId()).getIcon());
        assertEquals("1", text(a, R.id.myinfo_album_count));
    }

    /** Width of the bitmap an image view shows; the camera upload halves the picture. */
    private static int shownWidth(ImageView view) {
        // Reads the pixel width of the bitmap behind the view, assuming a BitmapDrawable is shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private void uploadFromCamera(MyinfoActivity a, int width) throws Exception {
        // The result carries no data: request code 0 with a null intent, with the photo already at
        // TEMP_PATH/image.jpg.
        picture(new File(ConfigConstant.TEMP_PATH, "image.jpg"), width);
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void uploadedPhotosShowOnMyPageAlbumProfileAndGrid() throws Exception {
        MyinfoActivity a = openMyPage();
        // Uploads of width 46 and then 62 show at 23 and 31, half each, and a freshly opened page
        // shows the latest at 31.
        uploadFromCamera(a, 46);
        assertEquals(23, shownWidth((ImageView) a.findViewById(R.id.myinfo_icon)));
        uploadFromCamera(a, 62);
        assertEquals(31, shownWidth((ImageView) a.findViewById(R.id.myinfo_icon)));
        assertEquals(31, shownWidth((ImageView) openMyPage().findViewById(R.id.myinfo_icon)));

        // The album grid's first cell shows the newest photo at the same halved width.
        MyPicActivity album = Robolectric.buildActivity(MyPicActivity.class).setup().get();
        settle();
        GridView cells = (GridView) album.findViewById(R.id.mypic_album);
        View first = cells.getAdapter().getView(0, null, cells);
        settle();
        assertEquals(31, shownWidth((ImageView) first.findViewById(R.id.iv_photo)));

        // another user sees the new avatar on my profile and in the people grid
        UserServices.setLoginUserId(app(), server.store.addUser(0, 30).getId());
        Intent intent = new Intent().putExtra("uid", me.getId());
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        settle();
        assertEquals(31, shownWidth((ImageView) profile.findViewById(R.id.userinfo_photo_icon)));
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewpager);
        assertEquals(2, pager.getChildCount());
        // The pager holds both uploads; summing 23 and 31 to 54 checks both without fixing their
        // order.
        assertEquals(23 + 31, shownWidth((ImageView) pager.getChildAt(0)) + shownWidth((ImageView) pager.getChildAt(1)));

        PeopleseaV2Activity people = Robolectric.buildActivity(PeopleseaV2Activity.class).setup().get();
        settle();
        GridView grid = (GridView) people.findViewById(R.id.peoplesea_gridview);
        // The first cell of the people grid carries my newest avatar.
        View cell = grid.getAdapter().getView(0, null, grid);
        settle();
        assertEquals(31, shownWidth((ImageView) cell.findViewById(R.id.peoplesea_iv_image)));
    }

    @Test
    public void failedCameraUploadAsksToRetry() throws Exception {
        // An upload answer of 0 counts as failure: the retry toast shows and the album count stays
        // hidden.
        server.on("/fileservice/upload", req -> "0");
        MyinfoActivity a = openMyPage();
        // 相机把照片写到 TEMP_PATH/image.jpg 后返回（请求码 0）
        picture(new File(ConfigConstant.TEMP_PATH, "image.jpg"));
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, null);
        settle();
        assertEquals("上传失败,请重新上传", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.myinfo_album_count).getVisibility());
    }

    @Test
    public void albumShowsMyPhotos() throws Exception {
        // An empty album toasts and leaves the grid adapter with no items.
        MyPicActivity empty = Robolectric.buildActivity(MyPicActivity.class).setup().get();
        settle();
        assertEquals("相册里还没有照片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) empty.findViewById(R.id.mypic_album)).getAdapter().getCount());

        server.store.albums.put(me.getId(), new ArrayList<String>(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg")));
        MyPicActivity a = Robolectric.buildActivity(MyPicActivity.class).setup().get();
        settle();
        GridView grid = (GridView) a.findViewById(R.id.mypic_album);
        assertEquals(3, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_photo));
        // The left title button finishes the screen.
        a.findViewById(R.id.btn_left).performClick();
        assertTrue(a.isFinishing());
    }
}
