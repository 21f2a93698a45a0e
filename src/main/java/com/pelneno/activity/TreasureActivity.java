/*
 * Builds a purchase screen with six package tiles, a hidden phone-bill return button and an
 * auto-scrolling list. onCreate first wires the views and title bar, then starts two background
 * threads that call ReturnPhoneBillService. Each thread posts its result to mUIHandler, which runs
 * on the main thread. The handler shows the button only when the service returns state 1. When the
 * returned list is non-empty, the handler fills the adapter and starts the scroll timer. Tile
 * clicks open PayActivity with a use type and an amount, and onDestroy cancels the timer.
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
import com.pelneno.service.pay.ReturnPhoneBillService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TreasureActivity extends BaseActivity  implements View.OnClickListener{
	
	/**
	 * The two background results are told apart only by these codes in mUIHandler's switch, so
	 * their values must stay distinct.
	 */
	private final static int WHAT_RETURN_ENTER_STATE = 1;
	private final static int WHAT_RETURN_LIST = 2;
	
	/**
	 * 购买金币套餐100
	 */FrameLayout memberGoldcoin100RL;
	/**
	 * 购买金币套餐50
	 */ FrameLayout memberGoldcoin50RL;
	 /**
	  *购买金币套餐30
	  */ FrameLayout memberGoldcoin30RL;
	 /**
	  * 服务套餐100RL
	  */ FrameLayout memberService100RL;
	 /**
	  * 服务套餐50（微信号）
	  */ FrameLayout memberService50RL;
	 /**
	  * 服务套餐198
	  */ FrameLayout memberService198RL;
	 Button returnPhoneBillButton;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nofee_v2);
		setTitleBar();
		// initView runs before the fetch threads start, so the button and adapter that the handler
		// later changes already exist.
		initView();
		returnEnterState();
		getReturnList();
	}
	
	 /**
	  * The int from the service is boxed into msg.obj here and unboxed again in the handler, so
	  * the network or database work stays off the main thread.
	  */
	 public void returnEnterState(){
		 new Thread(new Runnable() {
			@Override
			public void run() {
				int enterState = ReturnPhoneBillService.getReturnEnterState(TreasureActivity.this,getResources().getString(R.string.fromchannel));
				Message msg = mUIHandler.obtainMessage(WHAT_RETURN_ENTER_STATE);
				msg.obj = enterState;
				msg.sendToTarget();
			}
		}).start();
	 }
	 
	 /**
	  * Same pattern as returnEnterState. The handler reads the list from msg.obj rather than from
	  * a field.
	  */
	 public void getReturnList(){
		 new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> list = ReturnPhoneBillService.getReturnDescList(TreasureActivity.this);
				Message msg = mUIHandler.obtainMessage(WHAT_RETURN_LIST);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	 }
	 
	/**
	 * The Handler is built during field initialization on the main thread, so handleMessage runs
	 * on the main thread and may touch views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_RETURN_ENTER_STATE:
				if (msg.obj != null) {
					int state = (Integer)msg.obj;
					// Any state other than 1, for example 0 or 2, hides the button. A null obj
					// leaves it hidden as initView set it.
					if(state == 1){
						returnPhoneBillButton.setVisibility(View.VISIBLE);
					}else{
						returnPhoneBillButton.setVisibility(View.GONE);
					}
				}
				break;
			case WHAT_RETURN_LIST:
				if (msg.obj != null) {
					List<String> list = (List<String>)msg.obj;
					// An empty list keeps the empty adapter and never starts the timer. Otherwise
					// the adapter's messages field is replaced directly and notifyDataSetChanged
					// redraws the rows.
					if(list != null && list.size() > 0){
						returnPhoneListAdapter.messages = list;
						returnPhoneListAdapter.notifyDataSetChanged();
						scrollReturnList();
					}
				}
				break;
			}
		}
	};

	public void initView() {
		// The 198 tile is the only one looked up with a null check, so the layout may omit it.
		// Every other view found here is used directly and must exist in act_nofee_v2.
		View obj = null;
		//购买服务套餐198
		if ((obj = (FrameLayout) this.findViewById(R.id.nofee_rl_member_service_198)) != null) {
			memberService198RL = (FrameLayout) obj;
			memberService198RL.setClickable(true);
			memberService198RL.setOnClickListener(this);
		}
		//购买服务套餐100
		memberService100RL = (FrameLayout) this.findViewById(R.id.nofee_rl_member_service_100);
		memberService100RL.setClickable(true);
		memberService100RL.setOnClickListener(this);
		//购买服务套餐50
		memberService50RL = (FrameLayout) this.findViewById(R.id.nofee_rl_member_service_50);
		memberService50RL.setClickable(true);
		memberService50RL.setOnClickListener(this);
		//购买金币套餐100
		memberGoldcoin100RL = (FrameLayout) this.findViewById(R.id.nofee_rl_member_goldcoin_100);
		memberGoldcoin100RL.setClickable(true);
		memberGoldcoin100RL.setOnClickListener(this);
		//购买金币套餐50
		memberGoldcoin50RL = (FrameLayout) this.findViewById(R.id.nofee_rl_member_goldcoin_50);
		memberGoldcoin50RL.setClickable(true);
		memberGoldcoin50RL.setOnClickListener(this);
		//购买金币套餐30
		memberGoldcoin30RL = (FrameLayout) this.findViewById(R.id.nofee_rl_member_goldcoin_30);
		memberGoldcoin30RL.setClickable(true);
		memberGoldcoin30RL.setOnClickListener(this);
		//话费返还按钮
		returnPhoneBillButton = (Button) this.findViewById(R.id.return_phone_bill_btn);
		returnPhoneBillButton.setVisibility(View.GONE);
		returnPhoneBillButton.setOnClickListener(this);
		//话费返还列表
		return_bill_lv = (ListView) this.findViewById(R.id.return_bill_lv);
		return_bill_lv.setDividerHeight(20);
		// The adapter starts with an empty list so the ListView has something to bind to before
		// the handler supplies the fetched rows.
		returnPhoneListAdapter = new ReturnPhoneListAdapter(this, new ArrayList<String>());
		return_bill_lv.setAdapter(returnPhoneListAdapter);
	}

	/**
	 * Sets the title from a literal, blanks the back button's text and hides the right button,
	 * which this screen does not use.
	 */
	public void setTitleBar() {

		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("\u8d22\u5bcc\u4e2d\u5fc3");

		Button backBtn = (Button) findViewById(R.id.btn_left);
		backBtn.setOnClickListener(this);
		backBtn.setText(" ");

		Button btnRight = (Button) this.findViewById(R.id.btn_right);
		btnRight.setText("\u4fdd\u5b58");
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each tile id maps to one pay helper with the amount printed on it. Ids that match no
		// branch are ignored.
		if (R.id.btn_left == v.getId()) {
			this.finish();
		} else if (R.id.nofee_rl_member_service_100 == v.getId()) {
			newIntentToPayMember(100);
		} else if (R.id.nofee_rl_member_service_50 == v.getId()) {
			newIntentToPayMember(50);
		} else if (R.id.nofee_rl_member_goldcoin_100 == v.getId()) {
			newIntentToPayGold(100);
		} else if (R.id.nofee_rl_member_goldcoin_50 == v.getId()) {
			newIntentToPayGold(50);
		} else if (R.id.nofee_rl_member_goldcoin_30 == v.getId()) {
			newIntentToPayGold(30);
		} else if (R.id.nofee_rl_member_service_198 == v.getId()) {
			newIntentToPayMember(198);
		} else if(R.id.return_phone_bill_btn == v.getId()){
			Intent intent = new Intent(this,ReturnBillPhoneActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Member packages pass usetype 2. For example, the 198 tile sends usetype 2 and amount 198 to
	 * PayActivity.
	 */
	public void newIntentToPayMember(int amount){
		Intent intent = new Intent();
		intent.setClass(this, PayActivity.class);
		
		Bundle bundle = new Bundle();
		int usetype = 2;
		bundle.putInt("usetype", usetype);
		
		bundle.putInt("amount", amount);
		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Gold-coin packages pass usetype 1 with the tile's amount, for example 30, 50 or 100.
	 */
	public void newIntentToPayGold(int amount){
		Intent intent = new Intent();
		intent.setClass(this, PayActivity.class);
		
		Bundle bundle = new Bundle();
		int usetype = 1;
		bundle.putInt("usetype", usetype);
		
		bundle.putInt("amount", amount);
		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Only the timer's main-thread runnable reads and writes this index, so ticks never race each
	 * other on it.
	 */
	int returnListIndex = 0;
    ListView return_bill_lv;
    ReturnPhoneListAdapter returnPhoneListAdapter;
    /**
     * Kept in a field so onDestroy can cancel the schedule.
     */
    Timer autoUpdate;
    
    /**
     * Repeats every 2500 ms, starting at once, until the screen is destroyed. The list is disabled
     * so only this timer moves it. With 3 items, the ticks scroll to 1 and then 2. At 3 the index
     * reaches getCount(), so the list hides and goes back to 0. The next tick shows it again at 1.
     */
    public void scrollReturnList() {
        return_bill_lv.setEnabled(false);
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        returnListIndex++;
                        if (returnListIndex >= return_bill_lv.getCount()) {
                        	return_bill_lv.setVisibility(View.GONE);
                            returnListIndex = 0;
                        } else {
                        	return_bill_lv.setVisibility(View.VISIBLE);
                        }

                        return_bill_lv.smoothScrollToPosition(returnListIndex);
                    }
                });
            }
        }, 0, 2500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no non-empty list ever arrived, so there is nothing to cancel.
        if (autoUpdate != null) {
            autoUpdate.cancel();
        }
    }
	
}
