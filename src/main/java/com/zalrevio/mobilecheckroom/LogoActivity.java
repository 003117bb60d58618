package com.zalrevio.mobilecheckroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;
import com.zalrevio.mobilecheckroom.util.GetApkInfoUtil;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.mobilecheckroom.util.ZipUtils;
import com.zalrevio.util.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

public class LogoActivity extends Activity {
	public static final String TAG = "LogoActivity";

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		SpfUtil.setValue(mContext, "appIsStart", "1");

		// 判断是否是从桌面图标启动，如果是,finish掉..
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
			finish();
		} else {
			// 显示应用主界面logo
			setContentView(R.layout.activity_logo);

			// 获得上一个有效版本号
			final String localVersion = (String) SpfUtil.getValue(mContext,
					"version", "");
			// 获得当前的应用版本号；判断与上一个版本号是否相同
			final String appVersion = GetApkInfoUtil.getAppVersion(mContext);

			// The Handler is created on the main thread, so the unpacking and launch both run
			// there after the delay.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					unzipWWW(localVersion, appVersion);

					launchMainActivity(localVersion, appVersion);
				}
			}, 2000);
		}

	}

	private void unzipWWW(String localVersion, String appVersion) {
		String filePath = StorageUtils.getWwwDir(getApplicationContext());
		try {
			// Example: stored "" and installed "B" unpacks and stores "B". Stored "A" and
			// installed "B" does the same. Stored "B" and installed "B" does nothing. Any
			// exception skips the write, so the next launch tries again.
			if (TextUtils.isEmpty(localVersion)) {
				ZipUtils.UnZipFolder(mContext.getAssets().open("www.zip"),
						filePath);
				// 首次安装该版本，记录该版本号
				SpfUtil.setValue(mContext, "version", appVersion);
			} else if (!TextUtils.isEmpty(localVersion)
					&& !localVersion.equals(appVersion)) {
				ZipUtils.UnZipFolder(mContext.getAssets().open("www.zip"),
						filePath);
				// 首次安装该版本，记录该版本号
				SpfUtil.setValue(mContext, "version", appVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so TCAgent sees each time this screen is shown and hidden.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	private void launchMainActivity(String localVersion, String appVersion) {
		final String address = (String) SpfUtil.getValue(this,
				"serverAddress", "");

		// 判断是否是上架版本
		boolean testSwitch = MySoftCommonDataManager.getInstance()
				.isTestSwitch();

		Intent it = null;
		// In test mode a saved server address goes straight to DaemonActivity, and without one the
		// user is sent to SettingActivity.
		if (testSwitch) {// 测试
			if (!TextUtils.isEmpty(address)) {
				it = new Intent(this, DaemonActivity.class);
			} else {
				it = new Intent(this, SettingActivity.class);
			}

		} else { // 上线用户

			// For live users, only an empty previous version opens the guide, with the new version
			// passed along; a version upgrade goes to DaemonActivity.
			if (TextUtils.isEmpty(localVersion)) {// 首次安装该版本

				it = new Intent(this, GuideActivity.class);
				it.putExtra("appVersion", appVersion);
				it.putExtra("type", "app");
			} else {// 启动该版本

				it = new Intent(this, DaemonActivity.class);

			}
		}

		startActivity(it);

		finish();

	}
}
