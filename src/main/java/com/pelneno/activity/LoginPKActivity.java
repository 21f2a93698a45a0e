/*
 * Shows two recommended users side by side and lets the logged-in user choose one, several times
 * in a row. onCreate wires the views and calls getLoginPKList. That method fetches a pair into
 * loginPKUserList on a background thread and posts it to mUIHandler, which hides the progress
 * dialog and shows the pair or closes the screen. A tap on either side calls
 * MessageServices.sayHello2 for that user, then loads the next pair. allPKCount limits the choices
 * before the screen finishes, and refresh loads a new pair without using one up.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.LoginService;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.view.FadeImageView;

import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class LoginPKActivity extends BaseActivity implements View.OnClickListener {


    FadeImageView pk_iv_image_1;
    TextView pk_text_name_1;
    Button pk_btn_1;
    FadeImageView pk_iv_image_2;
    TextView pk_text_name_2;
    Button pk_btn_2;
    LinearLayout pk_ll_pk_1;
    LinearLayout pk_ll_pk_2;

    private LoginService loginService;
    private ImageLoader mImageLoader;

    ProgressDialogUtil progressDialogUtil;
    /**
     * Shared by the fetch thread, mUIHandler and setLike; it holds the pair now shown and is
     * replaced by each fetch.
     */
    List<User> loginPKUserList;

    /**
     * Each choice lowers this by one. Starting from 5, the fifth choice brings it to 0 and the
     * following getLoginPKList call finishes the screen, so five choices are possible.
     */
    public int allPKCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_pk);
        initView();

        getLoginPKList();//获取PK列表
    }



    private void getLoginPKList() {
        if(allPKCount==0)
            finish();
        else {
            progressDialogUtil.show("加载中");
            if(Commons.loginUser!=null){
                // The placeholder avatar is the opposite sex to the logged-in user: a woman gets
                // the man avatar and anyone else the women avatar. With no logged-in user,
                // defaultImage keeps its earlier value.
                if(Commons.loginUser.getSex()==Commons.USER_SEX_WOMAN)
                    defaultImage = R.drawable.defaultavatar_man;
                else {
                    defaultImage = R.drawable.defaultavatar_women;
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginPKUserList = loginService.getLoginPkUser(LoginPKActivity.this, UserServices.getLoginUserId(LoginPKActivity.this));
                    Message msg = mUIHandler.obtainMessage();
                    msg.obj = loginPKUserList;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialogUtil.dismiss();
            if(msg.obj!=null){
                // msg.obj is the same list as the field, so either works here; a null result
                // closes the screen.
                showLoginPK(loginPKUserList);
            }else {
                finish();
            }
        }
    };

    private void setLike(final int selectId) {
        // Exactly two users are needed, and any other result closes the screen.
        if(loginPKUserList!=null&&loginPKUserList.size()==2) {
            final User pkUser1 = loginPKUserList.get(0);
            final User pkUser2 = loginPKUserList.get(1);

            // selectId 1 targets the first user and any other value the second; the call runs on
            // its own thread and its result is not read.
            if(selectId==1){
                if(pkUser1!=null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageServices.sayHello2(LoginPKActivity.this, UserServices.getLoginUserId(getApplicationContext()), pkUser1.getId(), MessageServices.CALL_TYPE_PK);
                        }
                    }).start();
                }
            }else {
                if(pkUser2!=null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MessageServices.sayHello2(LoginPKActivity.this, UserServices.getLoginUserId(getApplicationContext()), pkUser2.getId(), MessageServices.CALL_TYPE_PK);
                        }
                    }).start();
                }
            }
        }else {
            finish();
        }
    }



    int defaultImage;
    private void showLoginPK(List<User> loginPKUserList) {
        if(loginPKUserList!=null&&loginPKUserList.size()==2){
            User pkUser1 = loginPKUserList.get(0);
            User pkUser2 = loginPKUserList.get(1);
            // Each photo URL is the fixed host plus the path ImageServices builds for a 160 by 160
            // image.
            String url="http://www.app-host.example"+ImageServices.getPhotoUrl(pkUser1.getIcon(),160,160,false,true,false);

            ImageDisplay.getInstance().displayImage(url, pk_iv_image_1,defaultImage);
            pk_text_name_1.setText(pkUser1.getNickname()+"  "+pkUser1.getAge()+"岁");
            // Listeners are attached only here, so before the first pair loads, the buttons and
            // panels ignore taps.
            pk_btn_1.setOnClickListener(this);

            ImageDisplay.getInstance().displayImage(url, pk_iv_image_1,defaultImage);
            url="http://www.app-host.example"+ImageServices.getPhotoUrl(pkUser2.getIcon(),160,160,false,true,false);
            ImageDisplay.getInstance().displayImage(url, pk_iv_image_2,defaultImage);
            pk_text_name_2.setText(pkUser2.getNickname()+"  "+pkUser2.getAge()+"岁");
            pk_btn_2.setOnClickListener(this);
            pk_ll_pk_1.setOnClickListener(this);
            pk_ll_pk_2.setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.btn_right == v.getId()) {
            // Refresh fetches a new pair without changing allPKCount or calling setLike.
            getLoginPKList();
        }else if(R.id.pk_ll_pk_1 == v.getId()||R.id.pk_btn_1 == v.getId()){
            allPKCount--;
            // setLike must run before getLoginPKList: it reads the current pair from
            // loginPKUserList, which the new fetch overwrites.
            setLike(1);
            getLoginPKList();
        }else if(R.id.pk_ll_pk_2 == v.getId()||R.id.pk_btn_2 == v.getId()) {
            allPKCount--;
            setLike(2);
            getLoginPKList();
        }
    }


    public void initView(){
        mImageLoader = new ImageLoader(this);
        loginService = new LoginService();
        pk_iv_image_1 = (FadeImageView) findViewById(R.id.pk_iv_image_1);
        // The first card is tilted 6 degrees and the second -9.5, image and name alike.
        pk_iv_image_1.setRotation(6);
        pk_text_name_1 = (TextView) findViewById(R.id.pk_text_name_1);
        pk_text_name_1.setRotation(6);
        pk_btn_1 = (Button) findViewById(R.id.pk_btn_1);

        pk_iv_image_2 = (FadeImageView) findViewById(R.id.pk_iv_image_2);
        pk_iv_image_2.setRotation(-9.5f);
        pk_text_name_2 = (TextView) findViewById(R.id.pk_text_name_2);
        pk_text_name_2.setRotation(-9.5f);
        pk_btn_2 = (Button) findViewById(R.id.pk_btn_2);

        pk_ll_pk_1 = (LinearLayout) findViewById(R.id.pk_ll_pk_1);
        pk_ll_pk_2 = (LinearLayout) findViewById(R.id.pk_ll_pk_2);
        pk_ll_pk_1.setClickable(true);
        pk_ll_pk_2.setClickable(true);

        // Created here because onCreate calls getLoginPKList right after initView, and that method
        // shows the dialog at once.
        progressDialogUtil = new ProgressDialogUtil(this);

        ((TextView) findViewById(R.id.tv_title)).setText("今日推荐");
        Button leftBtn = (Button) findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.GONE);

        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setText("刷新");
        rightBtn.setOnClickListener(this);

    }
}
