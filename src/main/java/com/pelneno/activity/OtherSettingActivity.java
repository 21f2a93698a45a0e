/*
 * A settings menu screen. onCreate inflates the layout, registers the activity with the
 * ActivityManager instance, then fills in the title bar and wires the rows to this activity as
 * click listener. onClick dispatches on view id. The title bar's left button closes the screen,
 * the update row runs a version check through CheckVersionServices, and each other row starts its
 * own activity with an explicit intent. setTitleBar and initView look views up in the inflated
 * layout, so they must run after setContentView.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.CheckVersionServices;

/**
 * Serves as the single listener for all eight rows and the left title button, so onClick has to
 * tell them apart by view id.
 */
public class OtherSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row references are kept only so initView can attach listeners; onClick matches clicks by id,
     * not by these fields.
     */
    private RelativeLayout myAccountRL;
    private RelativeLayout appSettingRL;
    private RelativeLayout aboutRL;
    private RelativeLayout feedBackRL;
    private RelativeLayout updateRL;
    private RelativeLayout helpRL;
    private RelativeLayout othersetting_tab_zhushou;
    private RelativeLayout othersetting_tab_hongniangsetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setTitleBar and initView; without it findViewById returns null and
        // their calls would throw.
        setContentView(R.layout.act_othersetting);
        ActivityManager.getInstance().addActivity(this);
        setTitleBar();
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Each row is made clickable and given this activity as listener. If the layout lacks one
        // of these ids, findViewById returns null and initView throws a NullPointerException.
        myAccountRL = (RelativeLayout) findViewById(R.id.myinfo_rl_account);
        myAccountRL.setClickable(true);
        myAccountRL.setOnClickListener(this);
        appSettingRL = (RelativeLayout) findViewById(R.id.othersetting_tab_msg);
        appSettingRL.setClickable(true);
        appSettingRL.setOnClickListener(this);
        aboutRL = (RelativeLayout) findViewById(R.id.myinfo_rl_about);
        aboutRL.setClickable(true);
        aboutRL.setOnClickListener(this);
        feedBackRL = (RelativeLayout) findViewById(R.id.myinfo_rl_feedback);
        feedBackRL.setClickable(true);
        feedBackRL.setOnClickListener(this);
        updateRL = (RelativeLayout) findViewById(R.id.myinfo_rl_update);
        updateRL.setClickable(true);
        updateRL.setOnClickListener(this);
        helpRL = (RelativeLayout) findViewById(R.id.myinfo_rl_help);
        helpRL.setClickable(true);
        helpRL.setOnClickListener(this);
        othersetting_tab_zhushou = (RelativeLayout) findViewById(R.id.othersetting_tab_zhushou);
        othersetting_tab_zhushou.setClickable(true);
        othersetting_tab_zhushou.setOnClickListener(this);
        othersetting_tab_hongniangsetting = (RelativeLayout) findViewById(R.id.othersetting_tab_hongniangsetting);
        othersetting_tab_hongniangsetting.setClickable(true);
        othersetting_tab_hongniangsetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are tested in order and only one branch runs; a view whose id matches none of them
        // is ignored.
        if (R.id.btn_left == v.getId()) {
            finish();
        } else if (R.id.myinfo_rl_account == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, MyAccountActivity.class);
            startActivity(intent);
        } else if (R.id.othersetting_tab_msg == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, AppSettingActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_about == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_feedback == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, FeeBackActivity.class);
            startActivity(intent);
        } else if (R.id.myinfo_rl_update == v.getId()) {
            // Unlike the other rows, this one opens no screen here. Each click builds a new
            // CheckVersionServices tied to this activity and asks it to check for a new version.
            CheckVersionServices cvs = new CheckVersionServices(this);
            cvs.checkNewVersion();
        } else if (R.id.myinfo_rl_help == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, HelpAllActivity.class);
            startActivity(intent);
        } else if (R.id.othersetting_tab_zhushou == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, ZhushouSettingActivity.class);
            startActivity(intent);
        } else if (R.id.othersetting_tab_hongniangsetting == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(this, HongniangSettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 设置标题
     */
    public void setTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("其他设置");

        Button btn_left = (Button) findViewById(R.id.btn_left);
        // This registration is what lets the first onClick branch finish the screen when the left
        // button is tapped.
        btn_left.setOnClickListener(this);
        // A single space leaves the button with no visible label.
        btn_left.setText(" ");

        Button btn_right = (Button) findViewById(R.id.btn_right);
        // GONE hides the right button and also frees its layout space.
        btn_right.setVisibility(View.GONE);
    }
}
