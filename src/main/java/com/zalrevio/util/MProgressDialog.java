/*
 * A ProgressDialog set to the indeterminate spinner style as soon as it is constructed.
 */
package com.zalrevio.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈的进度对话框，显示一句提示
 */
public class MProgressDialog extends ProgressDialog {

	public MProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
