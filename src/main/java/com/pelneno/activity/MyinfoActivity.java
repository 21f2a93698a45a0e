/*
 * Shows the logged-in user's profile page: nickname, self-description, credit-grade icons,
 * profile-completion percentage, certification label, a round avatar and background taken from the
 * first album photo, the album count and a horizontal list of visitors. onCreate and onResume
 * start worker threads that call UserServices and post the results as Messages to userInfoHandler,
 * which runs on the main thread and updates the views. Tapping the avatar opens a camera/gallery
 * chooser; onActivityResult scales or crops the image, saves it as a JPEG under external storage,
 * uploads it on another thread, and on success reloads the album so the avatar refreshes.
 * myAlbumPathList and visitorList are written by worker threads and read by the handler, so each
 * handler case checks for null before use.
 */
package com.pelneno.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.HorizListAdapter;
import com.pelneno.adapter.VisitorAdapter;
import com.pelneno.bean.User;
import com.pelneno.bean.Visitor;
import com.pelneno.cache.ImageLoader;
import com.pelneno.common.ConfigConstant;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.UploadService;
import com.pelneno.service.UserServices;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.ImageTools;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.view.HorizontalListView;
import com.pelneno.view.NikeNameDialog;
import com.pelneno.view.UserDescDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.lxw.dtl.core.ImageDisplay;

public class MyinfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for userInfoHandler; each worker thread posts exactly one of them. This one
     * carries the album path list, sent from onCreate and again after a successful upload.
     */
    private final static int WHAT_LOADING = 0x01;

    /**
     * Carries the int returned by UploadService.uploadFile; values above zero count as success.
     */
    private final static int WHAT_UPLOAD = 0x02;

    /**
     * Carries the User from UserServices.getLoginUser, posted from onCreate, onResume and
     * refMyUserInfo.
     */
    private final static int WHAT_LOADING_USER = 0x03;

    /**
     * Carries the string from UserServices.getUserMember, posted from onResume.
     */
    private static final int WHAT_USER_MEMBER = 0x04;

    /**
     * Posted by the Timer set in the album case to copy the loaded background image onto the
     * avatar area.
     */
    private static final int WHAT_SHOW_BG = 0x05;

    /**
     * Carries the visitor list fetched in onCreate.
     */
    private static final int WHAT_VISITOR = 0x06;

    private RelativeLayout myTermRL;

    private RelativeLayout otherSettingRL;

    private RelativeLayout myinfo_rl_safetycenter;

    private RelativeLayout myinfo_wanshan_rl;

    private RelativeLayout myinfo_chengxin_rl;

    private RelativeLayout myinfo_member_rl;

    private RelativeLayout myinfo_ll_avatar;

    private RelativeLayout memeberRL;

    /**
     * Shown in onCreate and dismissed by whichever handler message arrives first.
     */
    Dialog loadingDialog;

    Button edit_nickname_btn;

    /**
     * Static, so it refers to the view of the most recently created instance; initView reassigns
     * it on every onCreate.
     */
    public static TextView nickNameTv;

    public static TextView descTv;

    Button myinfo_desc_btn;

    ImageView myinfo_icon;

    LinearLayout myinfo_icon_bg_ll;

    ImageView myinfo_iv_bg;
    
    TextView myinfo_album_count;

    HorizontalListView myinfo_visitor_listview;

    /**
     * Stays null until a WHAT_LOADING_USER message brings a non-null User; the nickname,
     * description and avatar taps do nothing while it is null.
     */
    User loginUser;
    
    /**
     * Assigned on worker threads before their message is sent; element 0 supplies both the avatar
     * and the background image.
     */
    ArrayList<String> myAlbumPathList;
    
    /**
     * Assigned on the worker thread before WHAT_VISITOR is posted; the handler reads this field
     * rather than msg.obj.
     */
    ArrayList<Visitor> visitorList;
    
    
    HorizListAdapter horizListAdapter;
    
    VisitorAdapter visitorAdapter;
  
    ImageLoader mImageLoader;
    
    RelativeLayout myinto_rl_album;
    
    RelativeLayout myinfo_return_rl;
    
    ImageView myinfo_chengxin_l1;
    
    ImageView myinfo_chengxin_l2;
    
    ImageView myinfo_chengxin_l3;
    
    TextView myinfo_info_text;
    
    TextView myinfo_member_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // it.
        this.setContentView(R.layout.act_myinfo);
        initView();
        // 加载对话框
        loadingDialog = new Dialog(this, R.style.dialog);
        loadingDialog.setContentView(R.layout.loading_dialog);
        // A transparent window background leaves only the loading layout visible instead of the
        // default dialog frame.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.show();

        // Created once per instance here and nowhere else in this class.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getBaseContext());
        }

        // 查询user
        new Thread(new Runnable() {
            @Override
            public void run() {
                User resultUser = UserServices.getLoginUser(MyinfoActivity.this);
                Message msg = userInfoHandler.obtainMessage(WHAT_LOADING_USER);
                msg.obj = resultUser;
                msg.sendToTarget();
            }
        }).start();

        // 我的相册
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast requires getLoginUserAlbumList to return an ArrayList at runtime, or
                // the worker thread throws ClassCastException and no WHAT_LOADING message is sent.
                myAlbumPathList = (ArrayList<String>) UserServices.getLoginUserAlbumList(getBaseContext(),
                        UserServices.getLoginUserId(getApplicationContext()));
                Message msg = userInfoHandler.obtainMessage(WHAT_LOADING);
                msg.obj = myAlbumPathList;
                msg.sendToTarget();
            }
        }).start();

        // 访客
        new Thread(new Runnable() {
            @Override
            public void run() {
                visitorList = UserServices.getVisitors(MyinfoActivity.this);
                Message msg = userInfoHandler.obtainMessage(WHAT_VISITOR);
                msg.obj = visitorList;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper and every case below may touch views.
     */
    private Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, including later ones from onResume or an upload, closes the dialog, so
            // the page leaves its loading state as soon as the first fetch returns.
            loadingDialog.dismiss();
            switch (msg.what) {

                case WHAT_LOADING: {
                    // The list is read from the field, not msg.obj; both refer to the same list
                    // set just before posting, and an empty album leaves the avatar and count
                    // untouched.
                    if (msg.obj != null && myAlbumPathList != null && myAlbumPathList.size() > 0) {
                        // Draws the first album photo as a round avatar at the size given by
                        // search_user_head, requesting a 160x160 version and showing the default
                        // avatar until it loads.
                        ImageDisplay.getInstance().displayImageRound(
                                getResources().getDimension(R.dimen.search_user_head),
                                "http://www.matchsite.example" + ImageServices.getPhotoUrl(myAlbumPathList.get(0), 160, 160, false, true, false),
                                myinfo_icon, R.drawable.defaultavatar_women);

                        // Loads the same photo at 300x160 into myinfo_iv_bg, whose drawable the
                        // WHAT_SHOW_BG case later copies.
                        ImageDisplay.getInstance().displayImage(
                                "http://www.matchsite.example" + ImageServices.getPhotoUrl(myAlbumPathList.get(0), 300, 160, false, true, false),
                                myinfo_iv_bg, R.drawable.defaultavatar_women);
                        
                        myinfo_album_count.setVisibility(View.VISIBLE);
                        // The size is turned into text by string concatenation, so a list of 4
                        // paths shows "4".
                        myinfo_album_count.setText(myAlbumPathList.size() + "");
                        
                        
                        // The Timer fires on its own thread, so the task only posts WHAT_SHOW_BG
                        // and the background copy happens on the UI thread, half a second after
                        // the background image request was made. The task then cancels its Timer,
                        // so the Timer's thread ends.
                        final Timer timer = new Timer();
                        // 延时后把背景图设为头像区域背景
                        final TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = userInfoHandler.obtainMessage(WHAT_SHOW_BG);
                                msg.obj = 1;
                                msg.sendToTarget();   
                                timer.cancel();
                            } 
                        };
                        timer.schedule(task, 500);  

                    }
                }
                    break;
                // Reached after an upload; the message object is a boxed int, turned to text and
                // parsed back, so 1 shows the success toast while 0 or a negative value shows the
                // failure toast.
                case WHAT_UPLOAD: {
                    if (msg.obj != null) {
                        int result = IntegerUtil.parseInt(msg.obj.toString());
                        if (result > 0) {
                            ToastUtil.showTextToast(MyinfoActivity.this, "上传成功");
                            // Reloads the album list on a new thread and posts WHAT_LOADING, so
                            // the avatar, background and count reflect the new photo.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myAlbumPathList = (ArrayList<String>) UserServices.getLoginUserAlbumList(getBaseContext(),							UserServices
                                            .getLoginUserId(getApplicationContext()));
                                    Message msg = userInfoHandler.obtainMessage(WHAT_LOADING);
                                    msg.obj = myAlbumPathList;
                                    msg.sendToTarget();
                                }
                            }).start();
                        } else {
                            ToastUtil.showTextToast(MyinfoActivity.this, "上传失败,请重新上传");
                        }
                    } else {
                        ToastUtil.showTextToast(MyinfoActivity.this, "上传失败,请重新上传");
                    }
                    break;
                }
                // Can arrive several times per visit, since onCreate and onResume both fetch the
                // user.
                case WHAT_LOADING_USER: {
                    if (msg.obj != null) {
                        User user = (User) msg.obj;
                        if (user != null) {
                            loginUser = user;
                            nickNameTv.setText(user.getNickname());
                            descTv.setText(user.getDesc());
                            // Runs only if the album list has already arrived; like WHAT_LOADING it
                            // shows the first album entry, the avatar.
                            if (myAlbumPathList != null && myAlbumPathList.size() > 0) {
                                ImageDisplay.getInstance().displayImageRound(
                                        getResources().getDimension(R.dimen.search_user_head),
                                        "http://www.matchsite.example"
                                                + ImageServices.getPhotoUrl(myAlbumPathList.get(0), 160, 160, false, true, false),
                                        myinfo_icon, R.drawable.defaultavatar_women);
                            }
                            // Grade 1 shows one icon, 2 shows two, 3 shows three; any other value
                            // changes none. The branches only set VISIBLE, so icons made visible
                            // by an earlier message stay visible.
                            if(user.getCreditGrade() == 1) {//1为1级 2为2级 3为3级
                            	myinfo_chengxin_l1.setVisibility(View.VISIBLE);
                            } else if(user.getCreditGrade() == 2) {
                            	myinfo_chengxin_l1.setVisibility(View.VISIBLE);
                            	myinfo_chengxin_l2.setVisibility(View.VISIBLE);
                            } else if(user.getCreditGrade() == 3) {
                            	myinfo_chengxin_l1.setVisibility(View.VISIBLE);
                            	myinfo_chengxin_l2.setVisibility(View.VISIBLE);
                            	myinfo_chengxin_l3.setVisibility(View.VISIBLE);
                            }
                            
                            // The completion level is shown with a percent sign, so 80 becomes
                            // "80%".
                            myinfo_info_text.setText(user.getInfoLevel() + "%");
                            if(user.getMemberCertification() > 0) {//大于0为已认证 否则未认证
                            	myinfo_member_text.setText("已认证");
                            } else {
                            	myinfo_member_text.setText("未认证");
                            }
                        }
                    }
                }
                    break;
                // Besides calling toString on the result, this case's only effect is the
                // loading-dialog dismissal at the top of handleMessage.
                case WHAT_USER_MEMBER: {
                    if (msg.obj != null) {
                        msg.obj.toString();
                    }
                }
                    break;
                // Copies whatever drawable myinfo_iv_bg holds when the message is handled, so if
                // the image request has not finished within the 500 ms delay the placeholder is
                // copied instead.
                case WHAT_SHOW_BG: {
                	myinfo_icon_bg_ll.setBackground(myinfo_iv_bg.getDrawable());
                }
                	break;
                // Builds a new adapter from visitorList on each message and replaces the one in
                // the horizontal list.
                case WHAT_VISITOR: {
                	if (msg.obj != null) {
                		visitorAdapter = new VisitorAdapter(MyinfoActivity.this, R.layout.visitor_horiz_list_layout, visitorList);
                        myinfo_visitor_listview.setAdapter(visitorAdapter);
                	}
                	break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens a two-item chooser: item 0 starts the camera, item 1 the gallery. Request codes: 0 is
     * camera without crop, 1 is gallery without crop, 2 is either source followed by a crop. The
     * one call, in onClick, passes false.
     */
    public void showPicturePicker(Context context, final boolean isCrop) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("图片来源");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
            // Set in each branch right before startActivityForResult, so each launch uses the code
            // for its own choice.
            int REQUEST_CODE;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 拍照
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String fileName;
                        // For a crop the camera writes to a new timestamped file; its name is
                        // stored under "tempName" in the "temp" preferences so onActivityResult
                        // can rebuild the path when the camera returns no data, and the previous
                        // temp file is deleted first so only one is kept.
                        if (isCrop) {
                            REQUEST_CODE = 2;
                            SharedPreferences sharedPreferences = getSharedPreferences("temp", Context.MODE_PRIVATE);
                            // 删除上一次截图的临时文件
                            ImageTools.deletePhotoAtPathAndName(ConfigConstant.TEMP_PATH, sharedPreferences.getString("tempName", ""));
                            // 保存本次截图临时文件名字
                            fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("tempName", fileName);
                            // commit writes synchronously, so the name is stored before the camera
                            // app starts.
                            editor.commit();
                        } else {
                            REQUEST_CODE = 0;
                            // Without a crop the fixed name is overwritten on each capture;
                            // onActivityResult case 0 reads it back by that same name.
                            fileName = "image.jpg";
                        }
                        Uri imageUri = Uri.fromFile(new File(ConfigConstant.TEMP_PATH, fileName));
                        // With EXTRA_OUTPUT the camera writes the full-size photo to this file and
                        // the result handlers read it from there.
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(openCameraIntent, REQUEST_CODE);
                        break;
                    case 1:
                        // 相册
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        if (isCrop) {
                            REQUEST_CODE = 2;
                        } else {
                            REQUEST_CODE = 1;
                        }
                        // Asks for any image type from the external media store; the picked item's
                        // URI comes back in the result Intent.
                        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(openAlbumIntent, REQUEST_CODE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Results other than RESULT_OK, such as a cancel, are ignored for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照，不裁剪
                case 0:
                    // Joins TEMP_PATH and the name by string concatenation, while the camera
                    // branch uses new File(TEMP_PATH, name); both name the same file only when
                    // TEMP_PATH ends with a path separator.
                    Bitmap bitmap = BitmapFactory.decodeFile(ConfigConstant.TEMP_PATH + "image.jpg");
                    // Halves each side with integer division, so a 3000x4001 photo becomes
                    // 1500x2000.
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

                    // The original is released once the scaled copy exists, so only the smaller
                    // bitmap is kept in memory.
                    bitmap.recycle();
                    // The current time in milliseconds names the saved file, giving each upload
                    // its own file.
                    final String bitmapFileName = String.valueOf(System.currentTimeMillis());
                    // The upload thread rebuilds the path as the storage root, "/", this name and
                    // ".jpg", which has to match the file savePhotoToSDCard writes.
                    boolean result = ImageTools.savePhotoToSDCard(newBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), bitmapFileName);
                    // When saving fails nothing is uploaded and no toast appears.
                    if (result) {
                        ToastUtil.showTextToast(MyinfoActivity.this, "图片正在上传，请稍候！");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The network upload runs off the main thread; its int result goes
                                // back to the handler as WHAT_UPLOAD.
                                int result = UploadService.uploadFile(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()), new File(
                                        Environment.getExternalStorageDirectory() + "/" + bitmapFileName + ".jpg"));
                                Message msg = userInfoHandler.obtainMessage(WHAT_UPLOAD);
                                msg.obj = result;
                                msg.sendToTarget();
                            }
                        }).start();
                    }
                    break;

                // 相册选取，不裁剪
                case 1:
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    try {
                        // 使用ContentProvider通过URI获取原始图片
                        Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                        if (photo != null) {
                            // Same halving as the camera branch, e.g. 1080x1920 becomes 540x960.
                            Bitmap smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
                            photo.recycle();
                            // 保存到SD卡
                            final String choosebitmapFileName = String.valueOf(System.currentTimeMillis());
                            boolean chooseResult = ImageTools.savePhotoToSDCard(smallBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), choosebitmapFileName);
                            if (chooseResult) {
                                ToastUtil.showTextToast(MyinfoActivity.this, "图片正在上传，请稍候！");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int result = UploadService.uploadFile(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()), new File(
                                                Environment.getExternalStorageDirectory() + "/" + choosebitmapFileName + ".jpg"));
                                        Message msg = userInfoHandler.obtainMessage(WHAT_UPLOAD);
                                        msg.obj = result;
                                        msg.sendToTarget();
                                    }
                                }).start();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showTextToast(MyinfoActivity.this, "上传失败,请重新上传");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showTextToast(MyinfoActivity.this, "上传失败,请重新上传");
                    }catch (Exception e) {
                    	e.printStackTrace();
                    	ToastUtil.showTextToast(MyinfoActivity.this, "上传失败,请重新上传");
                    }
                    break;

                // 拍照或相册选取后进行裁剪
                case 2:
                    // A gallery result carries the image URI in data; a camera result written via
                    // EXTRA_OUTPUT may return no Intent, so the path is rebuilt from the name
                    // saved in preferences.
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    } else {
                        String fileName = getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
                        uri = Uri.fromFile(new File(ConfigConstant.TEMP_PATH, fileName));
                    }
                    // Asks for a 500x500 square crop whose result returns as request code 3.
                    cropImage(uri, 500, 500, 3);
                    break;

                // 在小图裁剪界面点击保存
                case 3:
                    // Takes the photo from the file path of the returned URI when one is given,
                    // otherwise from the bitmap the crop activity put in the "data" extra.
                    Bitmap photo = null;
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        photo = BitmapFactory.decodeFile(photoUri.getPath());
                    }
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            photo = (Bitmap) extra.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                    // Saved and uploaded under a new timestamp name, like the other two branches.
                    final String cropFileName = String.valueOf(System.currentTimeMillis());
                    boolean cropResult = ImageTools.savePhotoToSDCard(photo, Environment.getExternalStorageDirectory().getAbsolutePath(), cropFileName);
                    if (cropResult) {
                        ToastUtil.showTextToast(MyinfoActivity.this, "图片正在上传，请稍候！");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int result = UploadService.uploadFile(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()), new File(
                                        Environment.getExternalStorageDirectory() + "/" + cropFileName + ".jpg"));
                                Message msg = userInfoHandler.obtainMessage(WHAT_UPLOAD);
                                msg.obj = result;
                                msg.sendToTarget();
                            }
                        }).start();
                    }
                    break;
            }
        }
    }

    /**
     * Must run after setContentView. Rows and buttons that respond to taps all use this activity
     * as their listener, so onClick dispatches on view id.
     */
    public void initView() {
        myTermRL = (RelativeLayout) findViewById(R.id.myinfo_rl_myterm);
        myTermRL.setClickable(true);
        myTermRL.setOnClickListener(this);

        otherSettingRL = (RelativeLayout) findViewById(R.id.myinfo_rl_othersetting);
        otherSettingRL.setClickable(true);
        otherSettingRL.setOnClickListener(this);

        myinfo_rl_safetycenter = (RelativeLayout) findViewById(R.id.myinfo_rl_safetycenter);
        myinfo_rl_safetycenter.setClickable(true);
        myinfo_rl_safetycenter.setOnClickListener(this);

        myinfo_wanshan_rl = (RelativeLayout) findViewById(R.id.myinfo_wanshan_rl);
        myinfo_wanshan_rl.setClickable(true);
        myinfo_wanshan_rl.setOnClickListener(this);

        myinfo_chengxin_rl = (RelativeLayout) findViewById(R.id.myinfo_chengxin_rl);
        myinfo_chengxin_rl.setClickable(true);
        myinfo_chengxin_rl.setOnClickListener(this);

        myinfo_member_rl = (RelativeLayout) findViewById(R.id.myinfo_member_rl);
        myinfo_member_rl.setClickable(true);
        myinfo_member_rl.setOnClickListener(this);

        edit_nickname_btn = (Button) findViewById(R.id.edit_nickname_btn);
        edit_nickname_btn.setOnClickListener(this);
        nickNameTv = (TextView) findViewById(R.id.myinfo_nickname);
        descTv = (TextView) findViewById(R.id.myinfo_desc);
        myinfo_desc_btn = (Button) findViewById(R.id.myinfo_desc_btn);
        myinfo_desc_btn.setOnClickListener(this);
        myinfo_icon = (ImageView) findViewById(R.id.myinfo_icon);
        myinfo_icon.setClickable(true);
        myinfo_icon.setOnClickListener(this);
        myinfo_icon_bg_ll = (LinearLayout) findViewById(R.id.myinfo_icon_bg_ll);
        myinfo_iv_bg = (ImageView) findViewById(R.id.myinfo_iv_bg);
        myinfo_album_count = (TextView) findViewById(R.id.myinfo_album_count);
        
        myinto_rl_album = (RelativeLayout) findViewById(R.id.myinto_rl_album);
        myinto_rl_album.setClickable(true);
        myinto_rl_album.setOnClickListener(this);
        
        myinfo_visitor_listview = (HorizontalListView) findViewById(R.id.myinfo_visitor_listview);

        myinfo_member_text = (TextView) findViewById(R.id.myinfo_member_text);
        
        myinfo_return_rl = (RelativeLayout) findViewById(R.id.myinfo_return_rl);
        myinfo_return_rl.setClickable(true);
        myinfo_return_rl.setOnClickListener(this);
        
        myinfo_chengxin_l1 = (ImageView) findViewById(R.id.myinfo_chengxin_l1);
        myinfo_chengxin_l2 = (ImageView) findViewById(R.id.myinfo_chengxin_l2);
        myinfo_chengxin_l3 = (ImageView) findViewById(R.id.myinfo_chengxin_l3);
        myinfo_info_text = (TextView) findViewById(R.id.myinfo_info_text);
    }

    /**
     * Dispatches on the id of the tapped view. Most rows open another screen; the nickname,
     * description and avatar taps need loginUser and do nothing before it is loaded.
     */
    @Override
    public void onClick(View v) {
        if (R.id.myinfo_wanshan_rl == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, MyinfoSettingActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_myterm == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, MyTermsActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_othersetting == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, OtherSettingActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_safetycenter == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, SafetyCenterWebViewActivity.class);
            // The address is passed to the web-view screen under the "url_extra" key.
            intent.putExtra("url_extra", "http://www.matchsite.example/safety/safety.jsp");
            startActivity(intent);
        } else if (R.id.myinfo_chengxin_rl == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, IntegritySettingActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_member_rl == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, TreasureActivity.class);
            startActivity(intent);
        } else if (R.id.edit_nickname_btn == v.getId()) { // 编辑名称
            if (loginUser != null) {
                NikeNameDialog dialog = new NikeNameDialog(MyinfoActivity.this, loginUser);
                dialog.show();
            }

        } else if (R.id.myinfo_desc_btn == v.getId()) { //编辑自我描述
            if (loginUser != null) {
                UserDescDialog dialog = new UserDescDialog(MyinfoActivity.this, loginUser);
                dialog.show();
            }

        } else if (R.id.myinfo_icon == v.getId()) {
            if (loginUser != null) {
                showPicturePicker(MyinfoActivity.this, false);
            }

        } else if (R.id.myinto_rl_album == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, MyPicActivity.class);
            startActivity(intent);

        } else if (R.id.myinfo_return_rl == v.getId()) {
        	Intent intent = new Intent();
            intent.setClass(this, ReturnBillPhoneActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Starts the system crop action with a 1:1 aspect ratio and the given output size; return-data
     * asks for the cropped bitmap in the "data" extra, which the request-code 3 handler falls back
     * to, and the result returns under requestCode.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the same user fetch as onCreate, so views refresh through the WHAT_LOADING_USER case.
     */
    public void refMyUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                User resultUser = UserServices.getLoginUser(MyinfoActivity.this);
                Message msg = userInfoHandler.obtainMessage(WHAT_LOADING_USER);
                msg.obj = resultUser;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back shows the dialog; other keys and actions go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new AlertDialog.Builder(MyinfoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示") // 设置对话框标题
                    .setMessage(DialogUtil.getExitMsg(MyinfoActivity.this)) // 设置显示的内容
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                            // Launching the home screen sends the app to the background instead of
                            // finishing this activity.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).show();
            // The key is consumed so the page stays behind the dialog.
            return true;
        }
        // All other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onResume also runs right after onCreate, so on first launch the user is fetched twice; on
     * later returns from other screens these fetches refresh the profile fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 查询user 会员
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserServices.getUserMember(MyinfoActivity.this);
                Message msg = userInfoHandler.obtainMessage(WHAT_USER_MEMBER);
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
        // 查询user
        new Thread(new Runnable() {
            @Override
            public void run() {
                User resultUser = UserServices.getLoginUser(MyinfoActivity.this);
                Message msg = userInfoHandler.obtainMessage(WHAT_LOADING_USER);
                msg.obj = resultUser;
                msg.sendToTarget();
            }
        }).start();
    }
}
