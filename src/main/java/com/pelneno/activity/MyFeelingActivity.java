/*
 * Lets the logged-in user edit a free-text description held in the User's desc field. initView
 * loads the user on a thread and posts SHOW_DESC, which fills the editor on the main thread. The
 * title bar's right button calls saveDesc, which checks the length and saves on another thread,
 * and the SAVE_DESC reply closes the screen only when the save succeeded.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

/**
 * 内心独白
 * 
 * @ClassName: MyFeelingActivity
 */
public class MyFeelingActivity extends BaseActivity implements View.OnClickListener {
    EditText myFeelingEditText;

    private final static int SHOW_DESC = 1;
    private final static int SAVE_DESC = 2;

    ProgressDialogUtil dialogUtil;

    User loginUser;

    Handler myFeelingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Called for every message, also for SHOW_DESC, when this class has shown no progress
            // dialog.
            dialogUtil.dismiss();
            switch (msg.what) {
                case SHOW_DESC:
                    // obj is the loaded user; when it is null the editor stays empty.
                    if (msg.obj != null) {
                        myFeelingEditText.setText(loginUser.getDesc());
                    }
                    break;
                case SAVE_DESC:
                    // obj is the Boolean from saveUser; a failed save keeps the screen and the text.
                    if ((Boolean) msg.obj) {
                        ToastUtil.showTextToast(MyFeelingActivity.this, "内心独白保存成功");
                        finish();
                    } else {
                        ToastUtil.showTextToast(MyFeelingActivity.this, "内心独白保存失败");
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
        setContentView(R.layout.act_myfeeling);
        setTitleBar();
        initView();
    }

    public void initView() {
        myFeelingEditText = (EditText) findViewById(R.id.act_myfeeling_edittext_content);
        dialogUtil = new ProgressDialogUtil(this);
        // Unlike the save path, this always posts SHOW_DESC, even when getLoginUser returns null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                loginUser = UserServices.getLoginUser(getBaseContext());
                Message msg = new Message();
                msg.obj = loginUser;
                msg.what = SHOW_DESC;
                myFeelingHandler.sendMessage(msg);
            }
        }).start();
    }

    public void saveDesc() {
        // The trimmed text must have at least 10 characters: a nine-letter word padded with spaces
        // is refused. With no loaded user nothing happens and no message is shown.
        if (myFeelingEditText.getText().toString().trim().length() < 10) {
            ToastUtil.showTextToast(this, "内心独白至少输入10个字哦");
        } else if (loginUser != null) {
            dialogUtil.show("保存中，请稍候");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Reads the editor on this worker thread and stores the untrimmed text.
                    loginUser.setDesc(myFeelingEditText.getText().toString());
                    Message msg = new Message();
                    msg.obj = UserServices.saveUser(getBaseContext(), loginUser);
                    msg.what = SAVE_DESC;
                    myFeelingHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * 初始化标题
     * 
     * @Title: setTitleBar
     * @return void
     */
    public void setTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("内心独白");

        // 设置返回键
        Button leftBtn = (Button) findViewById(R.id.btn_left);
        leftBtn.setOnClickListener(this);
        // The back button's label is blanked to a single space.
        leftBtn.setText(" ");
        // 设置保存键
        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back closes without saving; the right button goes through saveDesc.
        if (R.id.btn_left == v.getId()) {
            finish();
        } else if (R.id.btn_right == v.getId()) {
            saveDesc();
        }
    }
}
