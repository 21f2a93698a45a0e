/*
 * Edits five profile choices of the logged-in user, each stored as a spinner position. The user is
 * loaded on a thread and posted as SHOW_USER_INFO. showUserInfo then selects two spinners from the
 * User and three from the user_lifestyle_tmp preferences that saveUserOther writes. Saving copies
 * all five positions into the user on a worker thread and saves it. When that succeeds, three of
 * them are mirrored into those preferences, and the SAVE_USER_INFO reply closes the screen only on
 * success.
 */
package com.pelneno.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;

/**
 * 我的生活方式资料
 * 
 * @ClassName: MyLifeStylesActivity
 * 
 */
public class MyLifeStylesActivity extends BaseActivity implements View.OnClickListener {

    private Spinner mydetail_sp_mudi;
    private Spinner mydetail_sp_hobby;
    private Spinner mydetail_sp_othertype;
    private Spinner mydetail_sp_sexfirst;
    private Spinner mydetail_sp_otherspacelove;

    Button mylifestle_save_btn;


    ProgressDialogUtil dialogUtil;

    private final static int SHOW_USER_INFO = 2;
    private final static int SAVE_USER_INFO = 3;

    public User loginUser;

    Handler myLifeStyleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismisses for both codes, though only onClick shows the progress dialog.
            dialogUtil.dismiss();
            switch (msg.what) {
                case SHOW_USER_INFO:
                    if (msg.obj != null) {
                        showUserInfo();
                    }
                    break;
                case SAVE_USER_INFO:
                    // obj is the boxed result of saveUserInfo. Boolean true prints as "true" and
                    // closes the screen, while false only dismisses the dialog and leaves the form
                    // open without a message.
                    if (msg.obj != null && "true".equals(msg.obj.toString())) {
                        Toast.makeText(getBaseContext(), "保存资料成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mylifestyles);
        initView();

    }

    public void initView() {
        mydetail_sp_mudi = (Spinner) findViewById(R.id.mydetail_sp_mudi);
        mydetail_sp_hobby = (Spinner) findViewById(R.id.mydetail_sp_hobby);
        mydetail_sp_othertype = (Spinner) findViewById(R.id.mydetail_sp_othertype);
        mydetail_sp_sexfirst = (Spinner) findViewById(R.id.mydetail_sp_sexfirst);
        mydetail_sp_otherspacelove = (Spinner) findViewById(R.id.mydetail_sp_otherspacelove);

        dialogUtil = new ProgressDialogUtil(this);

        mylifestle_save_btn = (Button) findViewById(R.id.mylifestle_save_btn);
        mylifestle_save_btn.setOnClickListener(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                loginUser = UserServices.getLoginUser(getBaseContext());
                // With no logged-in user nothing is posted, the spinners keep their defaults, and
                // saveUserInfo later returns false.
                if (loginUser != null) {
                    Message msg = new Message();
                    msg.what = SHOW_USER_INFO;
                    msg.obj = loginUser;
                    myLifeStyleHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    public void onClick(View v) {
        if (R.id.mylifestle_save_btn == v.getId()) {
            dialogUtil.show("保存中，请稍候");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    // saveUserInfo runs here on the worker thread and reads the spinners from it;
                    // its boolean is boxed into obj.
                    msg.obj = saveUserInfo();
                    msg.what = SAVE_USER_INFO;
                    myLifeStyleHandler.sendMessage(msg);
                }
            }).start();

        }

    }

    public void showUserInfo() {
        String bodys[] = null;
        if (loginUser.getSex() == 0) {// male
            bodys = getResources().getStringArray(R.array.bodysize_man);
        } else {//female
            bodys = getResources().getStringArray(R.array.bodysize_women);
        }
        ArrayAdapter<String> bodyAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, bodys);
        bodyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Stored ids are spinner positions, as saveUserInfo writes them.
        mydetail_sp_mudi.setSelection(loginUser.getLoveStatusId());
        mydetail_sp_hobby.setSelection(loginUser.getReligionId());

        // sexFirst, specificId and diffAreaLove are read from preferences, not from loginUser.
        getUserOther();
    }

    /**
     * 保存用户信息！
     * 
     * @Title: saveUserInfo
     * @return boolean
     */
    public boolean saveUserInfo() {
        // Every position is stored, 0 included, unlike MyDetailActivity; false is returned when
        // loginUser is null or saveUser fails.
        boolean saveUser = false;
        if (loginUser != null) {
            loginUser.setLoveStatusId(mydetail_sp_mudi.getSelectedItemPosition());
            loginUser.setReligionId(mydetail_sp_hobby.getSelectedItemPosition());
            loginUser.setSexFirst(mydetail_sp_sexfirst.getSelectedItemPosition());
            loginUser.setDiffAreaLove(mydetail_sp_otherspacelove.getSelectedItemPosition());
            loginUser.setSpecificId(mydetail_sp_othertype.getSelectedItemPosition());
            saveUser= UserServices.saveUser(getBaseContext(), loginUser);
            // getUserOther reads these three back on the next visit; charm is not edited here.
            if (saveUser) saveUserOther(loginUser, 0);
           
        }
        return saveUser;

    }

    /**
     * 将这些字段保存在用户设置中
     * 
     * @Title: saveUserOther
     * @return void
     */
    public void saveUserOther(User user, int charm) {
        // Each key is written with its own edit and commit, giving four synchronous writes; the
        // file name must match the one getUserOther reads.
        SharedPreferences userSP = getSharedPreferences("user_lifestyle_tmp", MODE_PRIVATE);
        userSP.edit().putInt("sexFirst", user.getSexFirst()).commit();
        userSP.edit().putInt("specificId", user.getSpecificId()).commit();
        userSP.edit().putInt("diffAreaLove", user.getDiffAreaLove()).commit();
        userSP.edit().putInt("charm", charm).commit();
    }

    /**
     * 显示保存在用户设置中的这些字段
     * 
     * @Title: getUserOther
     * @return void
     */
    public void getUserOther() {
        SharedPreferences userSP = getSharedPreferences("user_lifestyle_tmp", MODE_PRIVATE);
        // Keys never written read as 0, which selects each spinner's first item.
        mydetail_sp_sexfirst.setSelection((userSP.getInt("sexFirst", 0)));
        mydetail_sp_othertype.setSelection((userSP.getInt("specificId", 0)));
        mydetail_sp_otherspacelove.setSelection(userSP.getInt("diffAreaLove", 0));
    }
}
