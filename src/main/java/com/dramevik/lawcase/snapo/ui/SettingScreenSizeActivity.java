/*
 * Lets the user set a screen diagonal with a ScreenSlipView slider limited to 3.5–14. The slider
 * reports its value on every redraw, and each report is rounded to one decimal, shown in inches
 * and saved through Preference. The slider starts at the stored size, and the device's own
 * computed diagonal is passed to the getter as its fallback.
 */
package com.dramevik.lawcase.snapo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.snapo.ui.widget.ScreenSlipView;
import com.dramevik.lawcase.snapo.utils.CommUtil;
import com.dramevik.lawcase.snapo.utils.Preference;

/**
 * 设置屏幕大小
 *
 */
public class SettingScreenSizeActivity extends Activity implements OnClickListener{
	private ScreenSlipView screenSlipView;
	private TextView tvHowSize;
	/**
	 * Holds the last value the slider reported, already rounded to one decimal.
	 */
	private float screenSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_screen_size);
		initView();
	}
	protected void initView() {
		TextView topTitle = findViewById(R.id.tv_top_title);
		topTitle.setText(R.string.settings);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		tvHowSize = findViewById(R.id.tv_how_size);
		screenSlipView = findViewById(R.id.ssv_view);
		// The range must be set here before setPosition, because setPosition maps the position
		// using min and max.
		screenSlipView.setOnSlipActionListener(3.5f, 14, new ScreenSlipView.OnSlipActionListener() {
			
			@Override
			public void changeListener(float s) {
				// For example, a reported value of 8.75 becomes 8.8 before it is shown and saved.
				screenSize = CommUtil.keepADecimal(s);
				tvHowSize.setText(screenSize+getString(R.string.inch));
				// This runs on every onDraw of the slider, so the value is saved even when the
				// user has not dragged it.
				Preference.getInstance().setScreenSize(screenSize);//保存浮点型数据
			}
		});
		screenSlipView.setPosition(Preference.getInstance().getScreenSize(CommUtil.getScreenSizeOfDevice()));//获取存储的数据
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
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
