/*
 * Screen where the user draws over a photo in red or blue and saves it. The image path arrives in
 * the "imageUrl" extra and is handed to TuyaView. Saving calls saveToSDCard, then returns
 * RESULT_OK with the same "imageUrl" extra so the caller can reload the file. The cancel button
 * and the back key both undo strokes, and back closes the screen only once nothing is left to
 * undo. The drawing view is released when the activity is destroyed.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.mobilecheckroom.R;

/** 图片涂鸦 */
public class EditPhotoActivity extends Activity {
	private LinearLayout back;
	private TuyaView tuyaView;
	private ImageView iv_red;
	private ImageView iv_blue;
	private TextView tv_save;
	private TextView tv_cancel;

	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with "imageUrl"; getExtras() is dereferenced
		// directly.
		imageUrl = getIntent().getExtras().getString("imageUrl");

		setContentView(R.layout.activity_edit_photo);

		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.ly_left);
		tuyaView = (TuyaView) findViewById(R.id.tuya);
		// The view gets the image path before any drawing can happen.
		tuyaView.setImageLocalPath(imageUrl);
		iv_red = (ImageView) findViewById(R.id.read);
		iv_blue = (ImageView) findViewById(R.id.blue);
		tv_save = (TextView) findViewById(R.id.save);
		tv_cancel = (TextView) findViewById(R.id.cancel);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});

		iv_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The red button passes 0 and the blue button passes 1, and the two backgrounds
				// swap so that only the chosen colour shows as selected.
				tuyaView.changePaintColor(0);
				iv_red.setBackgroundResource(R.drawable.icon_draw_red_selected);
				iv_blue.setBackgroundResource(R.drawable.icon_draw_blue);
			}
		});

		iv_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuyaView.changePaintColor(1);
				iv_red.setBackgroundResource(R.drawable.icon_draw_red);
				iv_blue.setBackgroundResource(R.drawable.icon_draw_blue_selected);
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawing is saved before the result is set and the activity finishes, so the
				// caller sees the written file.
				tuyaView.saveToSDCard(); 
				
				Intent intent = new Intent();
				intent.putExtra("imageUrl", imageUrl);
				setResult(RESULT_OK, intent); 
				
				finish();
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Despite its label, cancel removes the last stroke and does not leave the screen.
				tuyaView.undo(); 
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press removes one stroke; only when canUndo is false does the default handling
		// run and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && tuyaView.canUndo()) {
			tuyaView.undo();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onDestroy runs without initView having assigned the
		// view.
		if (tuyaView != null) {
			tuyaView.release();
		}
	}

}
