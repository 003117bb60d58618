/*
 * Answers a Cordova permission query: args[0] is a numeric code mapped to one Android permission,
 * and args[1] may carry openRequest. Codes 8 and 10 instead report whether GPS or Bluetooth is on.
 * Answers are OK results carrying a boolean, so a denial is not an error. Only an unmapped code,
 * or code 8 without a location service, produces an error callback.
 */
package com.zalrevio.plugin.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.utils.permission.AppPermission;
import com.zalrevio.core.utils.permission.PermissionWatcher;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionChecker {


    /**
     * Returns the AppPermission only when a request was started; every other path answers at once
     * and returns null.
     */
    public static AppPermission execute(final CordovaPlugin plugin, JSONArray args, final CallbackContextWrapper callback) {
        String permission = null;
        // A missing first argument becomes -1, which matches no case and ends in the error branch
        // below.
        int perNum = args.optInt(0, -1);
        JSONObject options = args.optJSONObject(1);
        final boolean openRequest = options != null && options.optBoolean("openRequest", false);
        final CordovaInterface cdv = plugin.cordova;
        switch (perNum) {
            case 1:
                permission = Manifest.permission.CAMERA;
                break;
            case 2:
                permission = Manifest.permission.CALL_PHONE;
                break;
            case 3:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 4:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 5:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
            case 6:
                permission = Manifest.permission.READ_CONTACTS;
                break;
            case 8:
                // If no LocationManager is returned, the break leaves permission null, so the code
                // reaches the error branch instead of answering.
                LocationManager locationManager = (LocationManager) plugin.cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    sendPluginResult(callback, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                    return null;
                }
                break;
            case 10:
                // 设备不支持蓝牙时没有默认适配器
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                sendPluginResult(callback, bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                return null;
            case 11:
                permission = Manifest.permission.RECORD_AUDIO;
                break;

        }
        // Reached by codes 7, 9, any other unmapped value, and case 8 without a LocationManager.
        if (TextUtils.isEmpty(permission)) {
            callback.error("请传入正确的检查权限项");
            return null;
        } else if (openRequest) {
            // The outcome comes from the AppPermission callbacks: granted sends true, while denied
            // and cancelled both send false. 10512 is the request code passed to
            // requestPermission.
            AppPermission appPermission = new AppPermission.Builder()
                    .setCordovaPlugin(plugin)
                    .setOnGranted(new PermissionWatcher.OnGranted() {
                        @Override
                        public void granted(int requestCode) {
                            sendPluginResult(callback, true);
                        }
                    }).setOnDenied(new PermissionWatcher.OnDenied() {
                        @Override
                        public void denied(int requestCode, String[] permissions) {
                            sendPluginResult(callback, false);
                        }
                    }).setOnCancel(new PermissionWatcher.OnCancel() {
                        @Override
                        public void cancel(int requestCode) {
                            sendPluginResult(callback, false);
                        }
                    }).build();
            appPermission.requestPermission(10512, permission);
            return appPermission;
        } else if (!cdv.hasPermission(permission)) {
            // Without openRequest nothing is requested; only the current grant state is reported.
            sendPluginResult(callback, false);
            return null;
        } else {
            sendPluginResult(callback, true);
            return null;
        }
    }

    private static void sendPluginResult(CallbackContextWrapper callback, boolean res) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, res);
        callback.sendPluginResult(pluginResult);
    }

}
