/*
 * Hosts a signature pad whose SignView shares one PathData with this screen. The finish button
 * saves the drawing and returns its file path to the caller under "signPath" with RESULT_OK. The
 * clean button calls signView.redo(). The hardware back key calls undo instead of leaving, and the
 * back area recycles the view's bitmap and closes without a result.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.util.StorageUtils;

import java.io.File;

public class SignActivity extends Activity {
    private SignView signView;
    private TextView tv_save;
    private TextView tv_clean;
    private LinearLayout ll_back;
    private PathData mPathData;
    protected static final String TAG = "SignActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        signView = (SignView) findViewById(R.id.signview);
        tv_save = (TextView) findViewById(R.id.tv_finish);
        tv_clean = (TextView) findViewById(R.id.tv_clean);
        ll_back = (LinearLayout) findViewById(R.id.ly_left);
        // The same PathData object goes to the view and is read by the save handler, which uses
        // its path list to tell whether anything was drawn.
        mPathData = new PathData();
        signView.setPathData(mPathData);
        ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here sets no result, so the caller receives the default canceled result.
				signView.recycleBitmap();
				finish();
			}
		});
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save goes ahead only when getPaths() gives a non-empty list. Otherwise a toast
                // is shown and the screen stays open.
                if (mPathData.getPaths() != null && mPathData.getPaths().size() != 0) {
                    try {
                        String dir = StorageUtils.getImagesDirOnlyRead(SignActivity.this);
                        // The name is the current millisecond count plus ".jpg", placed in the
                        // image directory from StorageUtils.
                        String signPath = dir + File.separator + System.currentTimeMillis() + ".jpg";
                        Bitmap bitmap =signView.getBitmap();
                        // A null bitmap skips saving with no toast and no result, and the screen
                        // stays open.
                        if(bitmap!=null){
                        	signView.savePicByPNG(bitmap, signPath);
                        	Intent intent = new Intent(SignActivity.this, MISign.class);
                        	intent.putExtra("signPath", signPath);
                        	setResult(RESULT_OK, intent);
                        	finish();
                        	signView.recycleBitmap();
                        }
                       
                    } catch (NoSdcardException e) {
                        // If any step in the try raises NoSdcardException, it is logged and shows
                        // its own toast, no result is set and the screen stays open.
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
    		// Returning true consumes the key, so the hardware back key never closes this screen.
    		signView.undo();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
}
