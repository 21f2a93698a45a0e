/*
 * Verifies the logged-in user's mobile number in two steps: request a code sent to the number,
 * then submit the number together with the received code. Each server call runs on a background
 * thread and posts its int result to mHandler, tagged WHAT_STATUS, WHAT_SEND_CODE or WHAT_VALI.
 * The handler dismisses the loading dialog and reacts on the main thread. onCreate calls initView
 * before showing the dialog, because initView creates both the dialog and the service. Both form
 * buttons check the number with JiangaiUtil.checkMobile before sending any request.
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
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

public class ValiMobileActivity extends BaseActivity implements View.OnClickListener {

    ValiInfoService valiinfoService;
    EditText ed_vali_mobile;
    EditText ed_vali_mobile_code;
    Button btn_vali_mobile_ok;
    Button btn_vali_mobile_get_code;
    /**
     * This is the input form, which the status reply hides once the number is already verified.
     */
    LinearLayout ll_vali_mobile;
    TextView tv_vali_desc;
    public ProgressDialogUtil loadingDialog;

    /**
     * Each background thread tags its reply with one of these types, so handleMessage can tell a
     * status query, a code send and a code check apart.
     */
    private static final int WHAT_STATUS = 1;
    private static final int WHAT_SEND_CODE = 2;
    private static final int WHAT_VALI = 3;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. It dismisses
     * the dialog for every reply, because every request showed it first.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case WHAT_STATUS:
                    if (msg.obj != null) {
                        int result = (Integer) msg.obj;
                        // Status 1 hides the input form and shows the description text. Any other
                        // value keeps the form so the user can verify.
                        if (result == 1) {
                            ll_vali_mobile.setVisibility(View.GONE);
                            tv_vali_desc.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case WHAT_SEND_CODE:
                    if (msg.obj != null) {
                        int result = (Integer) msg.obj;
                        // After a send reports 1, the get-code button stops accepting clicks for
                        // the rest of this screen's life. A failure keeps it clickable so the user
                        // can retry.
                        if (result == 1) {
                            ToastUtil.showTextToast(ValiMobileActivity.this, "验证发送成功，请查收。");
                            btn_vali_mobile_get_code.setClickable(false);
                        } else {
                            ToastUtil.showTextToast(ValiMobileActivity.this, "验证发送失败，重新发送。");
                        }
                    } else {
                        ToastUtil.showTextToast(ValiMobileActivity.this, "验证发送失败，重新发送。");
                    }
                    break;
                case WHAT_VALI:
                    if (msg.obj != null) {
                        int result = (Integer) msg.obj;
                        // 1 means the code matched, and any other result, or none, is reported as
                        // a wrong code. The form stays visible in both cases.
                        if (result == 1) {
                            ToastUtil.showTextToast(ValiMobileActivity.this, "验证成功");
                        } else {
                            ToastUtil.showTextToast(ValiMobileActivity.this, "验证码输入错误");
                        }
                    } else {
                        ToastUtil.showTextToast(ValiMobileActivity.this, "验证码输入错误");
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
        setContentView(R.layout.act_vali_mobile);
        setTitleBar();
        initView();
        // The dialog stays up until the status reply reaches mHandler.
        loadingDialog.show("加载中，请稍候……");

        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread. The int result is boxed into msg.obj and unboxed by
                // handleMessage.
                int result = valiinfoService.isValiMobile(ValiMobileActivity.this,
                        UserServices.getLoginUserId(ValiMobileActivity.this));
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
        tv_title.setText("认证手机号");
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_left.setText(" ");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("保存");
        btn_right.setVisibility(View.GONE);
    }

    public void initView() {
        ed_vali_mobile = (EditText) findViewById(R.id.ed_vali_mobile);
        ed_vali_mobile_code = (EditText) findViewById(R.id.ed_vali_mobile_code);

        btn_vali_mobile_ok = (Button) findViewById(R.id.btn_vali_mobile_ok);
        btn_vali_mobile_ok.setOnClickListener(this);
        ll_vali_mobile = (LinearLayout) findViewById(R.id.ll_vali_mobile);

        btn_vali_mobile_get_code = (Button) findViewById(R.id.btn_vali_mobile_get_code);
        btn_vali_mobile_get_code.setOnClickListener(this);
        valiinfoService = new ValiInfoService();

        // This must exist before onCreate shows it, which is why onCreate calls initView first.
        loadingDialog = new ProgressDialogUtil(this);

        tv_vali_desc = (TextView) findViewById(R.id.tv_vali_desc);

    }

    /**
     * The left title button closes the screen. The two form buttons validate their input on the
     * main thread and only then start a request.
     */
    public void onClick(View v) {
        if (R.id.btn_left == v.getId()) {
            finish();
        } else if (R.id.btn_vali_mobile_ok == v.getId()) {
            // 验证手机号
            if (!JiangaiUtil.checkMobile(ed_vali_mobile.getText().toString())) {
                // For confirming, the number must pass checkMobile and the code must be non-empty.
                // The code's content is not checked locally; the server decides.
                ToastUtil.showErrorAlret(this, "", "请输入正确的手机号");
            } else if (ed_vali_mobile_code.getText().toString().length() == 0) {
                ToastUtil.showErrorAlret(this, "", "请输入验证码");
            } else {
                // 调接口验证
                loadingDialog.show("正在验证，请稍候……");
                // The number is read and checked again on this click, then sent with the code to
                // valiMobile. The result comes back as WHAT_VALI.
                new Thread(new Runnable() {
                    public void run() {
                        int result = valiinfoService.valiMobile(ValiMobileActivity.this,
                                UserServices.getLoginUserId(ValiMobileActivity.this),
                                ed_vali_mobile.getText().toString(),
                                ed_vali_mobile_code.getText().toString());
                        Message msg = mHandler.obtainMessage(WHAT_VALI);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }

        } else if (R.id.btn_vali_mobile_get_code == v.getId()) {
            // 获取验证码

            // 1判断手机号码是否正确
            if (!JiangaiUtil.checkMobile(ed_vali_mobile.getText().toString())) {
                ToastUtil.showErrorAlret(this, "", "请输入正确的手机号");
            } else {
                // 2-调接口获取验证码
                loadingDialog.show("正在发送验证码");
                // sendValiCode receives the user id and the number. Its result comes back as
                // WHAT_SEND_CODE, which on 1 disables this button.
                new Thread(new Runnable() {
                    public void run() {
                        int result = valiinfoService.sendValiCode(ValiMobileActivity.this,
                                UserServices.getLoginUserId(ValiMobileActivity.this),
                                ed_vali_mobile.getText().toString());
                        Message msg = mHandler.obtainMessage(WHAT_SEND_CODE);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }

        }
    }

    public void checkMobile() {
    }

}
