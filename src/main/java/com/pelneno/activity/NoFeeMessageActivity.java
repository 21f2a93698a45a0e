/*
 * Promotion screen offering member and gold-coin purchases, each of which opens PayActivity with a
 * use type and an amount. On creation it requests a stop time only when
 * ReturnPhoneBillService.getReturnStateFromCache is true, always requests a list of strings, and
 * logs user operation 2, each on its own background thread. Results come back through mUIHandler,
 * which fills the title and starts the list's timer-driven scrolling. That timer runs until
 * onDestroy cancels it.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.ReturnPhoneListAdapter;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;
import com.pelneno.service.pay.ReturnPhoneBillService;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NoFeeMessageActivity extends BaseActivity implements View.OnClickListener{
	
	ProgressDialogUtil dialogUtil ;
	FrameLayout memberService100RL,memberService50RL,memberGoldcoin100RL,memberGoldcoin50RL,memberGoldcoin30RL,memberService198RL;
	TextView nofee_title ;
	ListView return_bill_lv ;
	ReturnPhoneListAdapter returnPhoneListAdapter ;
	/**
	 * Current scroll row. It is read and changed only inside runOnUiThread, so the timer thread
	 * never touches it directly.
	 */
	int returnListIndex = 0 ; 
	/**
	 * Holds the most recent timer only, and onDestroy cancels that one.
	 */
	Timer autoUpdate ;
	private static final int WHAT_STOP_TIME = 1; 
	private static final int WHAT_RETURN_LIST = 2; 
	/**
	 * Every message dismisses the dialog, including the list result, which can arrive when no
	 * dialog is showing.
	 */
	private  Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.dismiss();
			switch(msg.what){
				case WHAT_STOP_TIME:{
					// A null or empty stop time falls back to TimeUtil.getNow10bit() in the same
					// sentence, so the title always shows a date.
					if( msg.obj != null && msg.obj.toString().length() > 0 ){
						nofee_title.setText("提示:" + msg.obj.toString() +"前买100送100话费,让你免费谈恋爱!");
					}else{
						nofee_title.setText("提示:" + TimeUtil.getNow10bit() +"前买100送100话费,让你免费谈恋爱!");
					}
					break;
				}
				case WHAT_RETURN_LIST:{
					if(msg.obj != null ){
						// Unchecked cast. The only sender of WHAT_RETURN_LIST puts
						// getReturnDescList's result here. An empty list keeps the adapter's empty
						// list, and no scrolling starts.
						List<String> list = (List<String>)msg.obj ;
						if(list != null && list.size() > 0 ){
							// Replaces the adapter's list field directly, and the notify call
							// makes the ListView redraw from it.
							returnPhoneListAdapter.messages=list;
							returnPhoneListAdapter.notifyDataSetChanged();
							// Each non-empty list starts a new Timer. onCreate makes only one
							// request, so only one timer runs.
							scrollReturnList();
						}
					}
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nofee_v2);
		setTitleBar();
		initView();
		// When the cached state is false, no stop time is requested, no dialog is shown, and the
		// title keeps its layout text.
		if( ReturnPhoneBillService.getReturnStateFromCache(this)){
			getStopTime();
		}
		getReturnList();
		
        // upload user operation log
        new Thread ( new Runnable() {
                public void run() {
                	ApplicationInfoService.userLog(NoFeeMessageActivity.this, 2);
                }
            }
        ).start();
	}
	
	/**
	 * Shows the dialog before starting the thread. The result is posted even when it is null, so
	 * the handler always dismisses the dialog.
	 */
	public void getStopTime(){
		dialogUtil.show("加载中，请稍候……") ;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ReturnPhoneBillService.getStopTime(NoFeeMessageActivity.this);
		    	Message msg = mUIHandler.obtainMessage(WHAT_STOP_TIME);
		    	msg.obj = result ;
		    	msg.sendToTarget();
			}
		}).start();
	}
	
	
	public void getReturnList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> list  = ReturnPhoneBillService.getReturnDescList(NoFeeMessageActivity.this);
		    	Message msg = mUIHandler.obtainMessage(WHAT_RETURN_LIST);
		    	msg.obj = list ;
		    	msg.sendToTarget();
			}
		}).start();
	}
	
	
	/**
	 * The list is disabled so that only the timer moves it. The timer fires immediately and then
	 * every 2500 ms until the screen is destroyed. With 3 rows the index goes 1, then 2, then 3. At 3 it is at least the row
	 * count, so the list is hidden and scrolled back to 0. It shows again on the next tick at 1.
	 */
	public void scrollReturnList(){
		return_bill_lv.setEnabled(false);
		autoUpdate = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        returnListIndex ++ ;
				        if(returnListIndex >= return_bill_lv.getCount()){
				        	return_bill_lv.setVisibility(View.GONE);
				        	returnListIndex = 0 ;
				        }else{
				        	return_bill_lv.setVisibility(View.VISIBLE);
				        }
				        return_bill_lv.smoothScrollToPosition(returnListIndex);
					}
				});
			}
		},  0 , 2500);// 0代表第一次执行定时任务的时间，也就是设置的执行时间的毫秒值；1000ms=1s;
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks, which would otherwise keep scrolling views of a destroyed
		// activity.
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
	}

	public void initView(){
		View obj ;
		// The 198 option may not be in this layout, and findViewById then returns null, so it is
		// wired only when found. The other options are used without that check.
		if( (obj = findViewById(R.id.nofee_rl_member_service_198)) != null ){
			memberService198RL =(FrameLayout) obj;
			memberService198RL.setClickable(true);
			memberService198RL.setOnClickListener(this);
		}
		memberService100RL = (FrameLayout)findViewById(R.id.nofee_rl_member_service_100);
		memberService100RL.setClickable(true);
		memberService100RL.setOnClickListener(this);
		memberService50RL = (FrameLayout)findViewById(R.id.nofee_rl_member_service_50);
		memberService50RL.setClickable(true);
		memberService50RL.setOnClickListener(this);
		memberGoldcoin100RL = (FrameLayout)findViewById(R.id.nofee_rl_member_goldcoin_100);
		memberGoldcoin100RL.setClickable(true);
		memberGoldcoin100RL.setOnClickListener(this);
		memberGoldcoin50RL = (FrameLayout)findViewById(R.id.nofee_rl_member_goldcoin_50);
		memberGoldcoin50RL.setClickable(true);
		memberGoldcoin50RL.setOnClickListener(this);
		memberGoldcoin30RL = (FrameLayout)findViewById(R.id.nofee_rl_member_goldcoin_30);
		memberGoldcoin30RL.setClickable(true);
		memberGoldcoin30RL.setOnClickListener(this);
		dialogUtil = new ProgressDialogUtil(this);
		nofee_title = (TextView)findViewById(R.id.nofee_title);
		return_bill_lv = (ListView)findViewById(R.id.return_bill_lv) ;
		return_bill_lv.setDividerHeight(20);
		// Starts empty. mUIHandler later swaps in the loaded list, so getCount in scrollReturnList
		// reflects it.
		returnPhoneListAdapter = new ReturnPhoneListAdapter(this ,  new ArrayList<String>());
		return_bill_lv.setAdapter(returnPhoneListAdapter);

	}
	
	public void setTitleBar(){
		TextView title = (TextView) findViewById(R.id.tv_title) ;
		title.setText(this.getResources().getString(R.string.app_name));
		Button leftBtn = ( Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn =(Button)findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Member options go to newIntentToPayMember and gold-coin options to newIntentToPayGold,
		// each with the amount shown on that option.
		if(R.id.btn_left == v.getId()){
			finish();
		}else if( R.id.nofee_rl_member_service_100 == v.getId()){
			newIntentToPayMember( 100 );
		}else if( R.id.nofee_rl_member_service_50 == v.getId()){
			newIntentToPayMember( 50 );
		}else if( R.id.nofee_rl_member_goldcoin_100 == v.getId()){
			newIntentToPayGold(100);
		}else if( R.id.nofee_rl_member_goldcoin_50 == v.getId()){
			newIntentToPayGold(50);
		}else if( R.id.nofee_rl_member_goldcoin_30 == v.getId()){
			newIntentToPayGold(30);
		}else if( R.id.nofee_rl_member_service_198 == v.getId()){
			newIntentToPayMember( 198 );
		}
	}
	
	
	/**
	 * 用户购买会员时用于跳转的方法
	 */
	public void newIntentToPayMember( int amount ){
		// PayActivity receives the use type and amount as Bundle extras under the keys usetype and
		// amount.
		Intent intent = new Intent();
		intent.setClass(this, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("usetype", 2); /* 1，充值金币，2，购买会员 */
		bundle.putInt("amount", amount);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 用于跳转到支付金币界面的方法
	 */
	public void newIntentToPayGold( int amount ){
		Intent intent = new Intent();
		intent.setClass(this, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("usetype", 1); /* 1，充值金币，2，购买会员 */
		bundle.putInt("amount", amount);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
}
