/*
 * Shows four guide images in a swipeable pager, with an action button visible only on the last
 * page. Tapping the button starts DaemonActivity, stores the app version in preferences under
 * "version" and closes the guide.
 */
package com.zalrevio.mobilecheckroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.util.GetApkInfoUtil;
import com.zalrevio.mobilecheckroom.util.SpfUtil;

/**
 * 这是GuideActivity引导页类文件
 * 
 **/

@SuppressLint("InflateParams")
public final class GuideActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = "GuideActivity";
	private ViewPager mPager;// ViewPager控件，显示图片

	private final int[] mGuideDatas = {R.drawable.start_one,
			R.drawable.start_two, R.drawable.start_three, R.drawable.start_four };

	private View mTasteBtn;// “我要体验”的按钮

	private String appVersion;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.guide);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mTasteBtn = findViewById(R.id.tasteBtn);

		// Requires the launching intent to carry extras, or this line throws. LogoActivity
		// supplies them. A missing "appVersion" gives null, which onClick handles.
		appVersion = getIntent().getExtras().getString("appVersion");

		GuideAdapter adapter = new GuideAdapter(getSupportFragmentManager(),
				mGuideDatas);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		mTasteBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tasteBtn) {
			// Before any page change, the button's visibility comes from the layout.
			startActivity(new Intent(this, DaemonActivity.class));
			
			// Falls back to the installed version when no version was passed in, so "version" is
			// never written empty from here.
			if (TextUtils.isEmpty(appVersion)) {
				String versionCode = GetApkInfoUtil
						.getAppVersion(getApplicationContext());
				SpfUtil.setValue(getApplicationContext(), "version",
						versionCode);
			} else {
				SpfUtil.setValue(getApplicationContext(), "version", appVersion);
			}

			finish();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		L.i(TAG, "onPageSelected position:" + position);
		if (position == mGuideDatas.length - 1) {// 判断是否是最后一页，若是则显示按钮
			mTasteBtn.setVisibility(View.VISIBLE);
		} else {
			mTasteBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
