/*
 * Lets the user pick a record mode from a radio group and stores it immediately, through the
 * Preference singleton, as one of the integers 0, 30, 60, 600, 1800 or 3600. initView reads the
 * stored value and checks the matching button, and onCheckedChanged writes the value back whenever
 * the selection changes. Both the on-screen back button and the system back key finish with
 * RESULT_OK, because the choice has already been saved.
 */
package com.dramevik.lawcase.snapo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.snapo.utils.Preference;

/**
 * 设置录入模式
 *
 */
public class SettingRecordModeActivity extends Activity implements OnClickListener,OnCheckedChangeListener{

	private RadioGroup mRecordModeRG;//录入模式切换按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_record_mode);
		initView();
	}
	
	protected void initView() {
		TextView topTitle = findViewById(R.id.tv_top_title);
		topTitle.setText(R.string.settings);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		mRecordModeRG = findViewById(R.id.rg_record_mode);
		// The listener is attached before check() is called, so the initial check also fires
		// onCheckedChanged and writes the same stored value back.
		mRecordModeRG.setOnCheckedChangeListener(this);
		int recordmode = Preference.getInstance().getRecordMode();
		// A stored value other than these six leaves no button checked.
		switch (recordmode) {
		case 0:
			mRecordModeRG.check(R.id.rb_mode_manual);
			break;
		case 30:
			mRecordModeRG.check(R.id.rb_mode_30);
			break;
		case 60:
			mRecordModeRG.check(R.id.rb_mode_60);
			break;
		case 600:
			mRecordModeRG.check(R.id.rb_mode_600);
			break;
		case 1800:
			mRecordModeRG.check(R.id.rb_mode_1800);
			break;
		case 3600:
			mRecordModeRG.check(R.id.rb_mode_3600);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button id maps to the integer that initView's switch maps back to the same button,
		// so the two switches must be kept in step.
		switch (checkedId) {
		case R.id.rb_mode_1800:
			Preference.getInstance().setRecordMode(1800);
			break;
		case R.id.rb_mode_30:
			Preference.getInstance().setRecordMode(30);
			break;
		case R.id.rb_mode_3600:
			Preference.getInstance().setRecordMode(3600);
			break;
		case R.id.rb_mode_60:
			Preference.getInstance().setRecordMode(60);
			break;
		case R.id.rb_mode_600:
			Preference.getInstance().setRecordMode(600);
			break;
		case R.id.rb_mode_manual:
			Preference.getInstance().setRecordMode(0);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// The result is always RESULT_OK, because each change was already persisted in
			// onCheckedChanged.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

}
