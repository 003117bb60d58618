/*
 * Loads the stored "serverAddress" into the field on start. On save it refuses an empty value,
 * stores the trimmed address, starts DaemonActivity and closes itself.
 */
package com.zalrevio.mobilecheckroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.util.SpfUtil;

/**
 * Test builds: asks for the server address, stores it as "serverAddress" and opens the web host.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    private EditText mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mAddress = (EditText) findViewById(R.id.serverAddress);
        // SpfUtil returns an Object, so the value is cast here; the "" default fills the field on
        // first start.
        mAddress.setText((String) SpfUtil.getValue(this, "serverAddress", ""));
        findViewById(R.id.saveBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The address is trimmed, so an entry of only spaces counts as empty.
        String address = mAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            mAddress.setError(getString(R.string.setting_address_empty));
            return;
        }
        SpfUtil.setValue(this, "serverAddress", address);
        startActivity(new Intent(this, DaemonActivity.class));
        // finish removes this screen from the back stack, so pressing back does not return to it.
        finish();
    }
}
