/*
 * Edits the logged-in user's detailed profile: home province and city, birthday, height,
 * education, income, marriage and career. initView binds the views, fills the province spinner and
 * starts a thread that loads the user into loginUser. The handler then runs showUserInfo on the
 * main thread, and its province selection makes onItemSelected rebuild the city spinner and pick
 * the stored city. Tapping the birthday opens a DatePickerDialog through the same handler. Saving
 * checks the height, then a worker thread copies the views into loginUser and saves it, and the
 * handler toasts and closes the screen.
 */
package com.pelneno.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.CityBean;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 我的详充资料
 * 
 * @ClassName: MyDetailActivity
 * 
 */
public class MyDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * SHOW_DATAPICK, SHOW_USER_INFO and SAVE_USER_INFO are message codes for myDetailHandler;
     * DATE_DIALOG_ID is a separate id passed to showDialog and matched in onCreateDialog and
     * onPrepareDialog.
     */
    private final static int SHOW_DATAPICK = 0;
    private final static int DATE_DIALOG_ID = 1;
    private final static int SHOW_USER_INFO = 2;
    private final static int SAVE_USER_INFO = 3;

    // 居住地区
    private Spinner inhabitProvinceId = null;
    private Spinner inhabitCityId = null;
    private TextView birthdayEdit = null;
    public EditText height = null;
    private Spinner education = null;
    private Spinner workMoney = null;
    private Spinner mirriage = null;
    private Spinner callingSpinner;

    /**
     * Picker date with a 0-based month, as Calendar.MONTH and DatePickerDialog use it;
     * updateDateDisplay adds 1 only when printing.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    Button mydetail_save_btn;

    ProgressDialogUtil dialogUtil;

    public User loginUser;

    /**
     * Created with the activity, so its messages are handled on the main thread; the worker
     * threads post here so that view updates, toasts and finish run on that thread.
     */
    private Handler myDetailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including SHOW_DATAPICK and the -1 sent when saving without a
            // user, so no branch needs its own dismiss.
            dialogUtil.dismiss();
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
                case SHOW_USER_INFO:
                    showUserInfo();
                    break;
                case SAVE_USER_INFO:
                    Toast.makeText(getBaseContext(), "保存资料成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mydetail);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        initView();
    }

    public void initView() {
        inhabitProvinceId = (Spinner) this.findViewById(R.id.mydetail_sp_province);
        inhabitCityId = (Spinner) findViewById(R.id.mydetail_sp_city);
        birthdayEdit = (TextView) this.findViewById(R.id.mydetail_edit_birthday);
        height = (EditText) findViewById(R.id.mydetail_ed_height);
        education = (Spinner) this.findViewById(R.id.mydetail_sp_edu);
        workMoney = (Spinner) this.findViewById(R.id.mydetail_sp_income);
        mirriage = (Spinner) this.findViewById(R.id.mydetail_sp_mirriage);
        callingSpinner = (Spinner) this.findViewById(R.id.mydetail_sp_career);
        mydetail_save_btn = (Button) this.findViewById(R.id.mydetail_save_btn);
        mydetail_save_btn.setOnClickListener(this);

        dialogUtil = new ProgressDialogUtil(this);

        // 设置居住省，市联动

        ArrayAdapter provinceAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item,
                UserUtils.getProvinceList(getBaseContext()));
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inhabitProvinceId.setAdapter(provinceAdapter);
        inhabitProvinceId.setPrompt("选择地区");
        inhabitProvinceId.setOnItemSelectedListener(this);
        // 生日
        this.setDateTime();
        birthdayEdit.setClickable(true);
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only posts SHOW_DATAPICK; the handler then calls
                // showDialog(DATE_DIALOG_ID).
                Message msg = new Message();
                msg.what = SHOW_DATAPICK;
                myDetailHandler.sendMessage(msg);
            }
        });

        // Loads the user off the main thread. When getLoginUser returns null no message is sent,
        // so the form keeps its defaults and loginUser stays null, which the save path checks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginUser = UserServices.getLoginUser(getBaseContext());
                if (loginUser != null) {
                    Message msg = myDetailHandler.obtainMessage(SHOW_USER_INFO);
                    myDetailHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 保存详细资料信息
     */
    public void onClick(View v) {
        if (R.id.mydetail_save_btn == v.getId()) {
            String heightStr = height.getText().toString();
            // This local int shadows the height EditText field for the rest of the block. The
            // range is inclusive: 120 and 200 pass, while 119 and 201 show an error and nothing is
            // saved.
            int height = IntegerUtil.parseInt(heightStr);
            if (height < 120 || height > 200) {
                ToastUtil.showErrorAlret(this, "", "请输入正确的身高");
                return;
            }

            // Shown before the thread starts; the handler dismisses it when SAVE_USER_INFO or the
            // -1 message arrives.
            dialogUtil.show("保存中,请稍等");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (loginUser != null) {
                        saveUserInfo();
                        Message msg = myDetailHandler.obtainMessage(SAVE_USER_INFO);
                        myDetailHandler.sendMessage(msg);
                    } else {
                        // Nothing to save without a user; a message of no code only closes the dialog.
                        myDetailHandler.sendEmptyMessage(-1);
                    }
                }
            }).start();

        }

    }

    /**
     * Called by the handler on the main thread after the user loads. The education, income,
     * marriage and career ids are used directly as spinner positions, the same positions
     * saveUserInfo stores, so an educationId of 3 selects item 3.
     */
    private void showUserInfo() {
        if (loginUser != null) {
            // Province ids are 1-based and spinner positions 0-based, so id 1 selects position 0.
            // Changing the selection fires onItemSelected, which reloads the city list for that
            // province. It is also called here, as the same position fires nothing.
            inhabitProvinceId.setSelection(loginUser.getInhabitProvinceId() - 1);
            onItemSelected(inhabitProvinceId, null, loginUser.getInhabitProvinceId() - 1, 0);

            // Only the text changes; mYear, mMonth and mDay keep setDateTime's values, so the
            // picker still opens at the default date, not at this birthday.
            birthdayEdit.setText(loginUser.getBirghday());
            height.setText(loginUser.getStature() + "");

            education.setSelection(loginUser.getEducationId());
            workMoney.setSelection(loginUser.getWorkMoneyId());
            mirriage.setSelection(loginUser.getMarriageId());
            callingSpinner.setSelection(loginUser.getCallingId());

        }
    }

    /**
     * 保存用户信息！
     * 
     * @Title: saveUserInfo
     * @return void
     */
    private void saveUserInfo() {
        // Runs on the save worker thread. An empty field or a spinner at position 0 leaves the
        // stored value unchanged instead of overwriting it.
        if (loginUser != null) {
            String birthday = birthdayEdit.getText().toString();
            if (birthday != null && birthday.length() > 0) {
                loginUser.setBirghday(birthday);
            }

            String heightStr = height.getText().toString();
            if (heightStr != null && heightStr.length() > 0) {
                // A parse failure leaves 0, which the check below skips, so the old stature is
                // kept.
                int heightInt = 0;
                try {
                    heightInt = Integer.parseInt(heightStr);
                } catch (Exception e) {
                }
                if (heightInt > 0) {
                    loginUser.setStature(heightInt);
                }
            }

            // With education at position 0 the user keeps the educationId it already had.
            int educationId = education.getSelectedItemPosition();
            if (educationId > 0) {
                loginUser.setEducationId(educationId);
            }
            int workMoneyId = workMoney.getSelectedItemPosition();
            if (workMoneyId > 0) {
                loginUser.setWorkMoneyId(workMoneyId);
            }
            int mirriageId = mirriage.getSelectedItemPosition();
            if (mirriageId > 0) {
                loginUser.setMarriageId(mirriageId);
            }
            int inhabitProvince = inhabitProvinceId.getSelectedItemPosition();
            // The province is stored 1-based: position 0 is saved as 1; the city is stored as its
            // cityId. getSelectedItemPosition returns -1 when nothing is selected, and that case is
            // skipped.
            if (inhabitProvince >= 0) {
                loginUser.setInhabitProvinceId(inhabitProvince + 1);
            }
            int inhabitCity = inhabitCityId.getSelectedItemPosition();
            if (inhabitCity >= 0) {
                // The city adapter built in onItemSelected holds CityBean items, so the selected
                // item is cast and its cityId stored rather than the position.
                loginUser.setInhabitCityId(((CityBean) inhabitCityId.getSelectedItem()).getCityId());
            }
            int calling = callingSpinner.getSelectedItemPosition();

            // Position 0 is skipped, and any other position is stored as is, like the spinners
            // above, so showUserInfo selects it again.
            if (calling > 0) {
                loginUser.setCallingId(calling);
            }
            // Persists the updated user through UserServices on the worker thread, before onClick
            // posts SAVE_USER_INFO.
            UserServices.saveUser(getBaseContext(), loginUser);

        }

    }

    /**
     * For example, on day 5 of month index 2 in year Y the fields become Y-20, 2 and 5, shown as
     * (Y-20)-03-05.
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR) - 20;
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    private void updateDateDisplay() {
        // Formats yyyy-MM-dd: the month gets 1 added, and month and day are padded to two digits,
        // so month index 0 and day 7 print as -01-07.
        birthdayEdit.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));

    }

    /**
     * Called by the DatePickerDialog when a date is set; storing the choice makes the next opening
     * of the picker start from it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time an id is shown; the picker starts at the
        // current fields, and any other id gets null.
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing, so the reused picker is reset to the current fields instead
        // of the date it was created with.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When the list for this province is null or empty, the city spinner keeps its previous
        // adapter and selection.
        List<CityBean> cityList = UserUtils.getCityList(getBaseContext(), position + 1);
        if (cityList != null && cityList.size() > 0) {
            ArrayAdapter<CityBean> cityAdapter = new ArrayAdapter<CityBean>(getBaseContext(), android.R.layout.simple_spinner_item,
                    cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            inhabitCityId.setAdapter(cityAdapter);
            inhabitCityId.setPrompt("选择地区");
            // The loaded user's city is selected when it is in this province.
            for (int i = 0; loginUser != null && i < cityList.size(); i++) {
                // If no city matches, the new adapter's first item stays selected; if several
                // match, the last one wins.
                if (cityList.get(i).getCityId() == loginUser.getInhabitCityId()) inhabitCityId.setSelection(i);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
