/*
 * Runs a quiz after registration. A background thread fetches the logged-in user's question list,
 * and the main-thread handler then shows a full-screen popup and starts the first round through
 * showQA. Each round picks a random remaining question and, on a second thread, fetches another
 * user whose profile fills the question's placeholders. The handler's reply then renders the text,
 * the answer buttons and that user's photo. Tapping an answer posts it in the background, removes
 * the question and starts the next round. The screen goes to MainActivity once the list is empty,
 * when loading fails, or on back.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.RegGuide;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ComponentService;
import com.pelneno.service.ImageServices;
import com.pelneno.service.RegGuidService;
import com.pelneno.service.UserServices;
import com.pelneno.util.DensityUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.RandomUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;
import com.pelneno.view.FadeImageView;
import com.pelneno.view.RegGuidDialogWindow;

import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class RegGuidActivity extends BaseActivity implements View.OnClickListener{
	
	TextView contentTextView;
	Button answerBtn1,answerBtn2,answerBtn3,answerBtn4,answerBtn5;
	TextView regguid_tv_count;
	/** 显示他人资料的头像 **/
	FadeImageView iconImage;
	ImageLoader mImageLoader;
	int defaultImage;
	ProgressDialogUtil progressDialogUtil;
	private static final int WHAT_SHOWQUESTION=1;
	private static final int WHAT_SHOWOTHERUSER=2;
	RegGuidDialogWindow regGuidDialogWindow;
	private LinearLayout regguid_main;
	/** 当前显示的问题 ***/
	RegGuide currentRegGuideShow;
	
	/**
	 * Questions still unanswered. The loading thread in onCreate sets this list and clickAnswer
	 * shrinks it, so its size is the number of rounds left.
	 */
	List<RegGuide> regGuideList = null;
	/**提问问题数量**/
	int regGuidCount = 0;
	int currentPage = 1;
	
	/** 他人信息 **/
	User otherUser;
	/**
	 * Index in regGuideList of the question on screen. clickAnswer removes exactly this index, so
	 * it must still match currentRegGuideShow when an answer is tapped.
	 */
	int randNum = 0;
	
	/**
	 * Runs on the main thread and dismisses the loading dialog for every message.
	 * WHAT_SHOWQUESTION carries the fetched list. WHAT_SHOWOTHERUSER carries the fetched user,
	 * whose fields are then read from otherUser.
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			progressDialogUtil.dismiss();
			switch(msg.what){
			case WHAT_SHOWQUESTION :
				regGuidDialogWindow.setWidth(LayoutParams.FILL_PARENT);
				regGuidDialogWindow.setHeight(LayoutParams.FILL_PARENT);
				regGuidDialogWindow.showAtLocation(regguid_main, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(getBaseContext(), 0));
				if(msg.obj != null){
					// An empty or null list skips the quiz and opens MainActivity. Otherwise the
					// full size is stored once, so the counter in showQA can show progress as the
					// list shrinks.
					if(regGuideList!=null&&regGuideList.size()>0){
						regGuidCount = regGuideList.size();
						showQA();
					}else{
						Intent mIntent = new Intent(RegGuidActivity.this, MainActivity.class);
						RegGuidActivity.this.startActivity(mIntent);
						RegGuidActivity.this.finish();
					}
				}else{
					Intent mIntent = new Intent(RegGuidActivity.this, MainActivity.class);
					RegGuidActivity.this.startActivity(mIntent);
					RegGuidActivity.this.finish();
				}
				break;
				case WHAT_SHOWOTHERUSER:
					// A null user leaves the previous question and buttons on screen.
					// currentRegGuideShow is already set when this runs, because showQA assigns it
					// before returning and this message is handled on the main thread only after
					// that.
					if(msg.obj!=null&&otherUser!=null){
						if(currentRegGuideShow!=null){
							String content = getContent(currentRegGuideShow.getContent(), otherUser);
							contentTextView.setText(content);
							showAnswer();
						}else{
							Intent mIntent = new Intent(RegGuidActivity.this, MainActivity.class);
							RegGuidActivity.this.startActivity(mIntent);
							RegGuidActivity.this.finish();
						}
						// defaultImage is passed as the fallback image; showQA chose it from the
						// logged-in user's sex. The photo is requested at 160 by 160.
						ImageDisplay.getInstance().displayImage( "http://www.dating.example"+ImageServices.getPhotoUrl(otherUser.getIcon(),160,160,false,true,false), iconImage,defaultImage);

					}
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reg_guid);
		ActivityManager.getInstance().addActivity(RegGuidActivity.this);
		initView();
		progressDialogUtil.show("加载中");
		
		// The list is fetched off the main thread, and the result goes back through mUIHandler
		// because views may only be touched on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				regGuideList = RegGuidService.findRegGuidList(RegGuidActivity.this,UserServices.getLoginUserId(RegGuidActivity.this));
				Message msg = mUIHandler.obtainMessage(WHAT_SHOWQUESTION);
				msg.obj = regGuideList;
				msg.sendToTarget();
			}
		}).start();
		
	}
	
	/**
	 * 显示提问
	 */
	public void showQA(){
		// Starts one round. It sets a default avatar of the opposite sex to the logged-in user,
		// launches the fetch of another user, then picks the question. Any exception sends the
		// user to MainActivity.
		try{
			if(regGuideList!=null&&regGuideList.size()>0){
				progressDialogUtil.show("加载中");
			
				if(Commons.loginUser!=null){
					if(Commons.loginUser.getSex()==Commons.USER_SEX_WOMAN){
						this.defaultImage=R.drawable.defaultavatar_man;
						iconImage.setImageDrawable(this.getResources().getDrawable(R.drawable.defaultavatar_man));
					}else{
						this.defaultImage=R.drawable.defaultavatar_women;
						iconImage.setImageDrawable(this.getResources().getDrawable(R.drawable.defaultavatar_women));
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						otherUser = null;
						otherUser = ComponentService.getFateUser(RegGuidActivity.this,UserServices.getLoginUserId(getApplicationContext()));
						Message msg = mUIHandler.obtainMessage(WHAT_SHOWOTHERUSER);
						msg.obj = otherUser;
						msg.sendToTarget();
					}
				}).start();
				// Picks a random remaining question and keeps its index in randNum for removal.
				// The counter shows the round number out of the original total: with 5 questions
				// and 3 left it reads (5-3+1)/5, that is (3/5).
				randNum = RandomUtil.nextInt(regGuideList.size());
				currentRegGuideShow = regGuideList.get(randNum);
				regguid_tv_count.setText("("+(regGuidCount-regGuideList.size()+1) +"/"+regGuidCount+")");
			}
		}catch (Exception e) {
			Intent mIntent = new Intent(this, MainActivity.class);
			this.startActivity(mIntent);
			this.finish();
		}		
		
	}
	
	/**
	 * 显示答案
	 */
	public void showAnswer(){
		if(currentRegGuideShow == null){
			Intent mIntent = new Intent(this, MainActivity.class);
			this.startActivity(mIntent);
			this.finish();
		}
		
		// All five buttons are hidden first, so buttons left from a previous question with more
		// answers don't stay visible. The first answers, up to five, are then shown in order, and
		// any answer beyond the fifth gets no button.
		answerBtn1.setVisibility(View.GONE);
		answerBtn2.setVisibility(View.GONE);
		answerBtn3.setVisibility(View.GONE);
		answerBtn4.setVisibility(View.GONE);
		answerBtn5.setVisibility(View.GONE);
		
		List<String> answerList = currentRegGuideShow.getAnswersList();
		for(int i=0;i<answerList.size();i++){
			if(i==0){
				answerBtn1.setText(answerList.get(i));
				answerBtn1.setVisibility(View.VISIBLE);
				answerBtn1.setOnClickListener(this);
			}else if(i==1){
				answerBtn2.setText(answerList.get(i));
				answerBtn2.setVisibility(View.VISIBLE);
				answerBtn2.setOnClickListener(this);
			}else if(i==2){
				answerBtn3.setText(answerList.get(i));
				answerBtn3.setVisibility(View.VISIBLE);
				answerBtn3.setOnClickListener(this);
			}else if(i==3){
				answerBtn4.setText(answerList.get(i));
				answerBtn4.setVisibility(View.VISIBLE);
				answerBtn4.setOnClickListener(this);
			}else if(i==4){
				answerBtn5.setText(answerList.get(i));
				answerBtn5.setVisibility(View.VISIBLE);
				answerBtn5.setOnClickListener(this);
			}
		}
	}
	/**
	 * Posts the chosen answer for the current question and the other user on a background thread,
	 * without waiting for the result; a failure only shows a toast later. The question is removed
	 * at once and the next round starts, or MainActivity opens when none remain. answerId is the
	 * button position, 1 to 5, which is the answer list index plus one.
	 */
	public void clickAnswer(final int answerId) {
		try{
			if(regGuideList!=null&&regGuideList.size()>0){
				if(currentRegGuideShow!=null&&otherUser!=null){
					// Values are copied into final locals before the thread starts, because the
					// next round replaces otherUser and currentRegGuideShow.
					final long otherId = otherUser.getId();
					int qId = currentRegGuideShow.getQuestionId();
					if(qId==0){
						qId = 5;
					}
					
					final int questionId = qId;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if(!RegGuidService.answerRegGuid(RegGuidActivity.this,UserServices.getLoginUserId(getApplicationContext()),otherId,questionId,answerId)){
								runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.showTextToast(getApplicationContext(), "回答提交失败，请稍后再试");
									}
								});
							}
						}
					}).start();
					
					regGuideList.remove(randNum);
				}
					// If otherUser or currentRegGuideShow was null, nothing is removed, and showQA
					// starts a fresh round from the same list.
					if(regGuideList.size()==0){
						Intent mIntent = new Intent(this, MainActivity.class);
						this.startActivity(mIntent);
						this.finish();
					}else{
						showQA();
					}
					
			}else{
					Intent mIntent = new Intent(this, MainActivity.class);
					this.startActivity(mIntent);
					this.finish();
			}
		}catch (Exception e) {
			Intent mIntent = new Intent(this, MainActivity.class);
			this.startActivity(mIntent);
			this.finish();
		}
	}


	
	private void initView() {
		TextView titileTextView = (TextView) this.findViewById(R.id.tv_title);
		titileTextView.setText("回答Ta的问题");
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.GONE);
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		rightBtn.setText("刷新");
		rightBtn.setOnClickListener(this);
		iconImage = (FadeImageView) this.findViewById(R.id.regguid_iv_icon);
		contentTextView = (TextView) this.findViewById(R.id.regguid_tv_content);
		mImageLoader = new ImageLoader(this);
		
		answerBtn1 = (Button)this.findViewById(R.id.regguid_btn_1);
		answerBtn2 = (Button)this.findViewById(R.id.regguid_btn_2);
		answerBtn3 = (Button)this.findViewById(R.id.regguid_btn_3);
		answerBtn4 = (Button)this.findViewById(R.id.regguid_btn_4);
		answerBtn5 = (Button)this.findViewById(R.id.regguid_btn_5);
		regguid_tv_count = (TextView)this.findViewById(R.id.regguid_tv_count);
		
		progressDialogUtil = new ProgressDialogUtil(this);
		
		regguid_main = (LinearLayout)this.findViewById(R.id.regguid_main);
		regGuidDialogWindow = new RegGuidDialogWindow(this);
		
	}
	
	/**
	 * Refresh starts a new round with another random question and user, without removing the
	 * current question. The answer buttons map to ids 1 to 5.
	 */
	public void onClick(View v) {
		if(R.id.btn_right == v.getId()){
			currentPage = currentPage+1;
			showQA();
		}else if(R.id.regguid_btn_1 == v.getId()){
			clickAnswer(1);
		}else if(R.id.regguid_btn_2 == v.getId()){
			clickAnswer(2);
		}else if(R.id.regguid_btn_3 == v.getId()){
			clickAnswer(3);
		}else if(R.id.regguid_btn_4 == v.getId()){
			clickAnswer(4);
		}else if(R.id.regguid_btn_5 == v.getId()){
			clickAnswer(5);
		}
		
	}
	
	/**
	 * Fills the question template with the other user's data. {BLOOD} gets the blood-type label
	 * with 型 removed, {AGE} the age, {PROVINCE} the province name and {MARRIAGE} the
	 * marital-status label. For example, "Age {AGE}" with age 25 gives "Age 25". A null user, or a
	 * null or blank template, gives an empty string.
	 */
	public String getContent(String content,User _user){
		if(_user!=null&&content !=null && !"".equals(content.trim())){
			return content.replace("{BLOOD}",
					UserUtils.getUserDictStr(getBaseContext(),
							_user.getBloodId(), R.array.blood).replace("型",
							"")).replace("{AGE}", String.valueOf(_user.getAge())).replace("{PROVINCE}", UserUtils.getProvinceName(getApplicationContext(),_user.getInhabitProvinceId())).replace("{MARRIAGE}", UserUtils.getUserDictStr(getBaseContext(),_user.getMarriageId(), R.array.marriage));
		}else{
			return "";
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the quiz for MainActivity instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent mIntent = new Intent(this, MainActivity.class);
			this.startActivity(mIntent);
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
