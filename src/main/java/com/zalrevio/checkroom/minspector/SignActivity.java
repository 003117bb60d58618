/*
 * Screen where the user signs on a SignView and the signature is saved as an image file whose path
 * is returned to the caller. onCreate finds views by resource name, shares one PathData with the
 * view, and wires three controls: back recycles the bitmap and closes, save writes the file, and
 * clean calls redo. The hardware back key runs undo instead of leaving.
 */
package com.zalrevio.checkroom.minspector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.checkroom.plugin.MISign;
import com.zalrevio.core.L;
import com.zalrevio.core.exception.NoSdcardException;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.util.StorageUtils;

import java.io.File;

public class SignActivity extends Activity {

	private SignView signView;
	protected static final String TAG = "SignActivity";
	private PathData mPathData;
	private LinearLayout ll_back;
	private TextView tv_save, tv_clean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.layout(this, "activity_sign"));
		signView = (SignView) findViewById(ResourceUtils.id(this, "signview"));
		tv_save = (TextView) findViewById(ResourceUtils.id(this, "tv_finish"));
		tv_clean = (TextView) findViewById(ResourceUtils.id(this, "tv_clean"));
		ll_back = (LinearLayout)findViewById(ResourceUtils.id(this, "ly_left"));
		mPathData = new PathData();
		signView.setPathData(mPathData);

		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signView.recycleBitmap();
				finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty path list means nothing was drawn, so a prompt is shown instead
				// of saving.
				if (mPathData.getPaths() != null && mPathData.getPaths().size() != 0) {
					try {
						String dir = StorageUtils.getImagesDirOnlyRead(SignActivity.this);
						// The file name is the current time in milliseconds plus ".jpg", so each
						// save gets its own file in the images directory.
						String signPath = dir + File.separator + System.currentTimeMillis() + ".jpg";
						Bitmap bitmap = signView.getBitmap();
						if(bitmap != null){
							signView.savePicByPNG(bitmap, signPath);
							Intent intent = new Intent(SignActivity.this, MISign.class);
							intent.putExtra("signPath", signPath);
							// The caller reads the saved path from the "signPath" extra when the
							// result is RESULT_OK; a null bitmap skips all of this and leaves the
							// screen open.
							setResult(Activity.RESULT_OK, intent);
							finish();
							signView.recycleBitmap();
						}
					} catch (NoSdcardException e) {
						// Without external storage nothing is saved, and e.toast() reports it to
						// the user.
						L.e(TAG, "", e);
						e.toast();
					}
				} else {
					Toast.makeText(SignActivity.this, "请签名", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.redo();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			signView.undo();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
