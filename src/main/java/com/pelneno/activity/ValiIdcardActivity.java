/*
 * Shows the logged-in user's ID card verification state and lets them submit an ID number and real
 * name for review. onCreate must call initView before showing the loading dialog, because initView
 * creates both the dialog and the service. Each server call runs on its own background thread and
 * posts its int result to mHandler. On the main thread, mHandler dismisses the dialog and updates
 * the screen according to the message type: WHAT_STATUS for the initial status query and WHAT_VALI
 * for a submission.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.service.ValiInfoService;
import com.pelneno.util.CardUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

/**
 * 身份证验证
 */
public class ValiIdcardActivity extends BaseActivity implements View.OnClickListener {

    EditText ed_vali_identity, ed_vali_name;
    Button btn_vali_identity;
    /**
     * These are the input form and the status text. Once the card is verified or pending, the form
     * is hidden and the text is shown in its place.
     */
    LinearLayout ll_vali_idcard;
    TextView tv_vali_desc;
    /**
     * Message types that tell mHandler which reply it is handling. The status query posts
     * WHAT_STATUS and a submission posts WHAT_VALI.
     */
    private static final int WHAT_STATUS = 1;
    private static final int WHAT_VALI = 2;
    public ProgressDialogUtil loadingDialog;
    ValiInfoService valiInfoService;

    /**
     * Created on the main thread, so view updates driven by background results happen here. Each
     * message dismisses the loading dialog first, because each background call showed it before
     * starting.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case WHAT_STATUS:
                    if (msg.obj != null) {
                        int result = (Integer) msg.obj;
                        // Status 1 hides the form and shows "verified", and 2 shows "pending
                        // review". Any other value leaves the form visible so the user can submit.
                        if (result == 1) {
                            ll_vali_idcard.setVisibility(View.GONE);
                            tv_vali_desc.setVisibility(View.VISIBLE);
                            tv_vali_desc.setText("已验证");
                        } else if (result == 2) {
                            ll_vali_idcard.setVisibility(View.GONE);
                            tv_vali_desc.setVisibility(View.VISIBLE);
                            tv_vali_desc.setText("待审核");
                        }
                    }
                    break;
                case WHAT_VALI:
                    if (msg.obj != null) {
                        int result = (Integer) msg.obj;
                        // 1 means the submission was accepted, so the form is hidden and the
                        // status switches to pending, the same screen the status query shows for
                        // 2. Any other value, or no value, only shows a failure toast and keeps
                        // the form for another try.
                        if (result == 1) {
                            ToastUtil.showTextToast(ValiIdcardActivity.this, "提交成功，请耐心等待验证结果");
                            ll_vali_idcard.setVisibility(View.GONE);
                            tv_vali_desc.setVisibility(View.VISIBLE);
                            tv_vali_desc.setText("待审核");
                        } else {
                            ToastUtil.showTextToast(ValiIdcardActivity.this, "验证失败，请稍后重新验证。");
                        }
                    } else {
                        ToastUtil.showTextToast(ValiIdcardActivity.this, "验证失败，请稍后重新验证。");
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
        setContentView(R.layout.act_vali_identity);
        setTitleBar();
        initView();
        // The dialog stays up until the status reply reaches mHandler, which dismisses it.
        loadingDialog.show("加载中，请稍候……");

        new Thread(new Runnable() {
            public void run() {
                // The service call runs off the main thread. Its int result is boxed into msg.obj
                // and unboxed again in handleMessage.
                int result = valiInfoService.isValiIdCard(ValiIdcardActivity.this,
                        UserServices.getLoginUserId(getApplicationContext()));
                Message msg = mHandler.obtainMessage(WHAT_STATUS);
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();

    }

    /**
     * The left title button closes the screen through onClick, and the right button is hidden.
     */
    public void setTitleBar() {
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText("身份证验证");
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_left.setText(" ");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("保存");
        btn_right.setVisibility(View.GONE);
    }

    public void initView() {
        ed_vali_identity = (EditText) findViewById(R.id.ed_vali_identity);
        btn_vali_identity = (Button) findViewById(R.id.btn_vali_identity);
        btn_vali_identity.setOnClickListener(this);

        ed_vali_name = (EditText) findViewById(R.id.ed_vali_name);

        valiInfoService = new ValiInfoService();
        ll_vali_idcard = (LinearLayout) findViewById(R.id.ll_vali_idcard);
        tv_vali_desc = (TextView) findViewById(R.id.tv_vali_desc);

        // Created here so that it exists before onCreate calls show on it.
        loadingDialog = new ProgressDialogUtil(this);
    }

    public void onClick(View v) {

        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (R.id.btn_vali_identity == v.getId()) {

            // IDCardValidate returns an empty string for an acceptable number and an error message
            // otherwise. The message is shown to the user as it is.
            String errorMsg = CardUtil.IDCardValidate(ed_vali_identity.getText()
                    .toString());

            // The ID number is checked first, then the name. Only when both pass is the dialog
            // shown and the request sent.
            if (!"".equals(errorMsg)) {
                ToastUtil.showErrorAlret(this, "", errorMsg);
            } else if ("".equals(ed_vali_name.getText().toString())) {
                ToastUtil.showErrorAlret(this, "", "请输入真实姓名");
            } else {
                loadingDialog.show("正在验证，请稍候……");
                new Thread(new Runnable() {
                    public void run() {
                        // The user id, ID number and name go to valiIdCard, and its int result
                        // reaches mHandler as WHAT_VALI.
                        int result = valiInfoService.valiIdCard(ValiIdcardActivity.this,
                                UserServices.getLoginUserId(getApplicationContext()),
                                ed_vali_identity.getText().toString(), ed_vali_name
                                        .getText().toString());
                        Message msg = mHandler.obtainMessage(WHAT_VALI);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }

        }
    }

}
