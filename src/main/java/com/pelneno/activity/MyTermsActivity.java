/*
 * Lets the logged-in user edit their partner-matching term: province, age range, height range,
 * income and education. On creation it wires the views and starts a worker thread that loads any
 * saved term into mTerm and posts SHOW_MYTERM to myTermHandler, which copies it into the fields.
 * Saving validates age and then height on the UI thread, shows a progress dialog and saves on
 * another thread, whose result comes back as SAVE_MYTERM. mTerm is shared by these threads under
 * the activity's lock, and a saved term is also published to PeopleseaActivity.mMatcherTerm.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.MatcherTerm;
import com.pelneno.bean.ProvinceBean;
import com.pelneno.jimo.R;
import com.pelneno.service.MatcherTermServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;

public class MyTermsActivity extends BaseActivity implements View.OnClickListener{
	
	Spinner provinceSp;
	EditText ageMinSp ,ageMaxSp,heightMinSp,heightMaxSp;
	Button myterm_save_btn;
	Spinner workMoney ,education;
	
	/**
	 * Null until the loader finds a saved term or saveMyTerm creates one. Worker threads write it
	 * and the UI thread reads it in showMyTerm.
	 */
	MatcherTerm mTerm;
	ProgressDialogUtil dialogUtil ;
	
	private  static final int SAVE_MYTERM = 1 ; 
	private  static final int SHOW_MYTERM = 2 ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myterms);
		setTitleBar();
		initView();
	}
		
	public void initView(){
		provinceSp = (Spinner)findViewById(R.id.myterm_sp_province);
		ageMinSp = (EditText)findViewById(R.id.myterm_sp_age_min);
		ageMaxSp = (EditText)findViewById(R.id.myterm_sp_age_max);
		heightMinSp = (EditText)findViewById(R.id.myterm_sp_height_min);
		heightMaxSp = (EditText)findViewById(R.id.myterm_sp_height_max);
		workMoney = (Spinner)findViewById(R.id.myterm_sp_income);
		education = (Spinner)findViewById(R.id.myterm_sp_edu);
		myterm_save_btn = (Button)findViewById(R.id.myterm_save_btn);
		myterm_save_btn.setOnClickListener(this);
		dialogUtil = new ProgressDialogUtil(this);
		
		// saveMyTerm stores the selected position plus one as the inhabit id, and showMyTerm
		// subtracts one, so the order of this list decides which province a stored id selects.
		ArrayAdapter<ProvinceBean> provinceAdapter = new ArrayAdapter<ProvinceBean>(getBaseContext(),android.R.layout.simple_spinner_item ,UserUtils.getProvinceList(getBaseContext()) );
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSp.setAdapter(provinceAdapter);
		provinceSp.setPrompt("选择地区");
		
		
		//获取已经选择的征友要求
		new Thread( new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = SHOW_MYTERM ;
				// Runs on the worker thread. A message is posted only when a saved term exists, so
				// a user with none keeps the layout's default field values. saveMyTerm holds the
				// same lock, so a save tapped meanwhile waits and then fills the loaded term.
				synchronized (MyTermsActivity.this) {
					mTerm = MatcherTermServices.getMatcherTerm(getBaseContext(), UserServices.getLoginUserId(getBaseContext()));
				}
				msg.obj = mTerm ;
				if(mTerm != null){
					myTermHandler.sendMessage(msg);
				}
			}
		}
		).start();
		
	}
	
	/**
	 * Created on the activity's thread, so both messages are handled there. Every message
	 * dismisses the dialog first, including SHOW_MYTERM, which arrives when no dialog was shown.
	 */
	Handler myTermHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			dialogUtil.dismiss();
			switch(msg.what){
				case SAVE_MYTERM :{
					// msg.obj holds the Boolean from saveMyTerm, so it is compared through its
					// string form. A false result keeps the screen open and says the save failed.
					if(msg.obj!=null &&  "true".equals(msg.obj.toString())){
						Toast.makeText(getBaseContext(), "保存征友要求成功", Toast.LENGTH_SHORT).show();
						finish();
						if(PeopleseaActivity.mUsers != null && PeopleseaActivity.peopleAdapter != null){
							PeopleseaActivity.mUsers.clear();;//清空一下，刷新的时候好更新
							PeopleseaActivity.peopleAdapter.notifyDataSetChanged();
						}
					}else{
						ToastUtil.showTextToast(MyTermsActivity.this, "保存征友要求失败");
					}
					break;
				}
				case SHOW_MYTERM: {
					if(msg.obj != null){
						showMyTerm();
					}
					break;
				}
				
			}
		}
	};
	
	
	/**
	 * Each bound is accepted if it is 0 or between 10 and 80, and a minimum above a set maximum is
	 * refused, so min 40 and max 20 fails.
	 */
	public boolean isTrueAge (){
		int ageMin = IntegerUtil.parseInt(ageMinSp.getText().toString());
		int ageMax = IntegerUtil.parseInt(ageMaxSp.getText().toString());
		if( ( ageMin == 0 || (ageMin >= 10 && ageMin <= 80) ) 
		&&  (ageMax == 0  || (ageMax >= 10 && ageMax <= 80))
		&&  (ageMax == 0  || ageMin <= ageMax) ){
			return true ;
		}
		return false ;
	}
	
	/**
	 * Works like isTrueAge with bounds 120 to 200, so 0 leaves a bound open: min 150 with max 0
	 * passes, and min 210 fails.
	 */
	public boolean isTrueHeight(){
		int heightMin = IntegerUtil.parseInt(heightMinSp.getText().toString());
		int heightMax = IntegerUtil.parseInt(heightMaxSp.getText().toString());
		if( ( heightMin == 0 || (heightMin >= 120 && heightMin <= 200) ) 
			&&  (heightMax == 0  || (heightMax >= 120 && heightMax <= 200))
			&&  (heightMax == 0  || heightMin <= heightMax) ){
				return true ;
		}
		return false;
	}
	
	
	/**
	 * Runs on the save thread and is synchronized on the activity, the same lock the loader takes.
	 * A loaded term is reused, so fields not set here keep their loaded values. Province position
	 * 0 becomes inhabit id 1, while income and education are stored as their raw positions. The
	 * term is handed to PeopleseaActivity before the save result is known.
	 */
	public synchronized boolean saveMyTerm (){
		if(mTerm == null ){
			mTerm = new MatcherTerm();
		}
		
		mTerm.setUserId(UserServices.getLoginUserId(getBaseContext()));
		mTerm.setInhabitId(provinceSp.getSelectedItemPosition()+1);
		mTerm.setStartAge(IntegerUtil.parseInt(ageMinSp.getText().toString()));
		mTerm.setEndAge(IntegerUtil.parseInt(ageMaxSp.getText().toString()));
		mTerm.setStartStature(IntegerUtil.parseInt(heightMinSp.getText().toString()));
		mTerm.setEndStature(IntegerUtil.parseInt(heightMaxSp.getText().toString()));
		mTerm.setWorkmoneyId(workMoney.getSelectedItemPosition());
		mTerm.setEducationId(education.getSelectedItemPosition());
		PeopleseaActivity.mMatcherTerm = mTerm ;
		
		return MatcherTermServices.saveMatcherTerm(this ,mTerm );
	}
	
	/**
	 * Reverses saveMyTerm's mapping, so inhabit id 1 selects position 0. Numbers are written as
	 * decimal strings, so an unset bound of 0 shows as "0". An income or education id at or past
	 * its resource array's length leaves that spinner unchanged.
	 */
	public void showMyTerm(){
		if(mTerm != null ){
			provinceSp.setSelection(mTerm.getInhabitId()-1);
			ageMinSp.setText(""+mTerm.getStartAge());
			ageMaxSp.setText(""+mTerm.getEndAge());
			heightMinSp.setText(""+mTerm.getStartStature());
			heightMaxSp.setText(""+mTerm.getEndStature());
			String [] workMoneys = getResources().getStringArray(R.array.income_term);
			if(mTerm.getWorkmoneyId() < workMoneys.length ){
				workMoney.setSelection(mTerm.getWorkmoneyId());
			}
			String [] educations = getResources().getStringArray(R.array.edu_search);
			if(mTerm.getEducationId() < educations.length ){
				education.setSelection(mTerm.getEducationId());
			}
		}
	}
	
	
	/**
	 * The left button closes the screen through onClick, and the right button is hidden.
	 */
	public void setTitleBar (){
		TextView title = (TextView) findViewById(R.id.tv_title) ;
		title.setText("征友要求");
		Button leftBtn = ( Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn =(Button)findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}else if( R.id.myterm_save_btn == v.getId() ) {
			// Age is checked before height, so when both are wrong only the age error appears. The
			// dialog shown here is dismissed by myTermHandler when the result is posted.
			if(isTrueAge()){
				if(isTrueHeight()){
					dialogUtil.show("保存中，请稍候");
					new Thread( new Runnable() {
						@Override
						public void run() {
							Message msg = myTermHandler.obtainMessage(SAVE_MYTERM);
							msg.obj = saveMyTerm();
							if(mTerm!=null){
								msg.sendToTarget();
							}
						}
					}
					).start();
				}else{
					ToastUtil.showErrorAlret(this,"", "请输入正确的身高");
				}
			}else{
				ToastUtil.showErrorAlret(this,"", "请输入正确的年龄");
			}
		}
	}
	
}
