/*
 * Edits the search filter: province, age range and height range, with the education and income
 * rows hidden. On opening, showMyTerm reads the stored "search_filter" JSON into mTerm and fills
 * the inputs. Save checks age first, then height, writes the JSON back under the same key and
 * returns RESULT_OK so SearchActivity rereads it. The key names written here must match those read
 * by SearchActivity.loadFilter.
 */
package com.pelneno.util.net.lvniao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.bean.MatcherTerm;
import com.pelneno.bean.ProvinceBean;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;

import org.json.JSONObject;

/**
 * 修改搜索条件Activity
 */
public class SearchFilterActivity extends Activity implements View.OnClickListener {

	Spinner provinceSp;
	EditText ageMinSp;
	EditText ageMaxSp;
	Spinner education;
	EditText heightMinSp;
	EditText heightMaxSp;
	Spinner workMoney;
	Button myterm_save_btn;
	MatcherTerm mTerm;
	ProgressDialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myterms);
		// Only the rows are hidden; the income spinner is still looked up and its selection is
		// still saved.
		findViewById(R.id.edu_layout).setVisibility(View.GONE);
		findViewById(R.id.income_layout).setVisibility(View.GONE);
		setTitleBar();
		initView();
	}

	public void initView() {
		provinceSp = (Spinner) findViewById(R.id.myterm_sp_province);
		ageMinSp = (EditText) findViewById(R.id.myterm_sp_age_min);
		ageMaxSp = (EditText) findViewById(R.id.myterm_sp_age_max);
		heightMinSp = (EditText) findViewById(R.id.myterm_sp_height_min);
		heightMaxSp = (EditText) findViewById(R.id.myterm_sp_height_max);
		workMoney = (Spinner) findViewById(R.id.myterm_sp_income);
		myterm_save_btn = (Button) findViewById(R.id.myterm_save_btn);
		myterm_save_btn.setOnClickListener(this);
		education = (Spinner) findViewById(R.id.myterm_sp_edu);
		dialogUtil = new ProgressDialogUtil(this);
		// The spinner position maps to inhabitId plus one: position 0 is saved as 1, and
		// showMyTerm subtracts one to restore it.
		ArrayAdapter<ProvinceBean> provinceAdapter = new ArrayAdapter<ProvinceBean>(getBaseContext(),
				android.R.layout.simple_spinner_item, UserUtils.getProvinceList(getBaseContext()));
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSp.setAdapter(provinceAdapter);
		provinceSp.setPrompt("选择地区");
		// Called after the province adapter is set, so the setSelection call in showMyTerm has
		// items to select.
		showMyTerm();
	}

	/**
	 * 验证年龄区间的合法性
	 */
	public boolean isTrueAge() {
		int ageMin = IntegerUtil.parseInt(ageMinSp.getText().toString());
		int ageMax = IntegerUtil.parseInt(ageMaxSp.getText().toString());
		// Each bound may be 0 or lie in 10–80, and max must not be below min; 0/30 passes, but
		// 20/0 fails because 0 < 20.
		return ((ageMin == 0) || (ageMin >= 10 && ageMin <= 80)) && ((ageMax == 0) || (ageMax >= 10 && ageMax <= 80))
				&& ageMax >= ageMin;
	}

	/**
	 * 验证身高区间的合法性
	 */
	public boolean isTrueHeight() {
		int heightMin = IntegerUtil.parseInt(heightMinSp.getText().toString());
		int heightMax = IntegerUtil.parseInt(heightMaxSp.getText().toString());
		// Same rule as age with a 120–200 range; 0/0 passes and 150/130 fails.
		return ((heightMin == 0) || (heightMin >= 120 && heightMin <= 200))
				&& ((heightMax == 0) || (heightMax >= 120 && heightMax <= 200)) && heightMax >= heightMin;
	}

	/**
	 * 保存搜索条件到本地
	 */
	public boolean saveMyTerm() {
		// Relies on showMyTerm having run load(), which creates mTerm.
		mTerm.setUserId(UserServices.getLoginUserId(getBaseContext()));
		mTerm.setInhabitId(provinceSp.getSelectedItemPosition() + 1);
		mTerm.setStartAge(IntegerUtil.parseInt(ageMinSp.getText().toString()));
		mTerm.setEndAge(IntegerUtil.parseInt(ageMaxSp.getText().toString()));
		mTerm.setStartStature(IntegerUtil.parseInt(heightMinSp.getText().toString()));
		mTerm.setEndStature(IntegerUtil.parseInt(heightMaxSp.getText().toString()));
		mTerm.setWorkmoneyId(workMoney.getSelectedItemPosition());
		JSONObject obj = new JSONObject();
		try {
			obj.put("inhabitId", mTerm.getInhabitId());
			obj.put("startAge", mTerm.getStartAge());
			obj.put("endAge", mTerm.getEndAge());
			obj.put("startStature", mTerm.getStartStature());
			obj.put("endStature", mTerm.getEndStature());
			obj.put("workmoneyId", mTerm.getWorkmoneyId());
			// Uses the same key that SearchActivity.loadFilter and load() read.
			PoiUtils.writeDBString("search_filter", obj.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fills a new mTerm from the saved filter. mTerm is made before the first key is read, so with
	 * the "{}" default getInt throws and leaves it with MatcherTerm's zeros, never null.
	 */
	private void load() {
		String filter = PoiUtils.readDBString("search_filter", "{}");
		try {
			JSONObject obj = new JSONObject(filter);
			// Only the first call fills mTerm; later calls leave the existing one unchanged.
			if (mTerm == null) {
				mTerm = new MatcherTerm();
				mTerm.setInhabitId(obj.getInt("inhabitId"));
				mTerm.setStartAge(obj.getInt("startAge"));
				mTerm.setEndAge(obj.getInt("endAge"));
				mTerm.setStartStature(obj.getInt("startStature"));
				mTerm.setEndStature(obj.getInt("endStature"));
				mTerm.setWorkmoneyId(obj.getInt("workmoneyId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询本地缓存中的搜索条件，如果有，则更新界面的显示
	 */
	public void showMyTerm() {
		load();
		if (mTerm != null) {
			provinceSp.setSelection(mTerm.getInhabitId() - 1);
			ageMinSp.setText(mTerm.getStartAge() + "");
			ageMaxSp.setText(mTerm.getEndAge() + "");
			heightMinSp.setText(mTerm.getStartStature() + "");
			heightMaxSp.setText(mTerm.getEndStature() + "");
			String[] workMoneys = getResources().getStringArray(R.array.income_term);
			// Selects the income entry only when the stored index fits the income_term array.
			if (mTerm.getWorkmoneyId() < workMoneys.length)
				workMoney.setSelection(mTerm.getWorkmoneyId());
		}

	}

	/**
	 * 设置Title ： 左侧按钮 为【返回】，隐藏右侧按钮
	 */
	public void setTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("搜索条件");
		Button leftBtn = ((Button) findViewById(R.id.btn_left));
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		((Button) findViewById(R.id.btn_right)).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The back button finishes without setting a result, so SearchActivity does not reload.
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (R.id.myterm_save_btn == v.getId()) {
			// 验证填写是否都正确，如果正确则保存
			if (!isTrueAge()) {
				ToastUtil.showErrorAlret(this, "", "请输入正确的年龄");
			} else if (!isTrueHeight()) {
				ToastUtil.showErrorAlret(this, "", "请输入正确的身高");
			} else {
				saveMyTerm();
				Toast.makeText(getBaseContext(), "保存搜索条件成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK makes SearchActivity reread the filter and reload with the loading
				// dialog.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
