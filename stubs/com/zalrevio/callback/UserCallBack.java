// Stand-in for the cloud assistant's sign-in SDK (not rebuilt): the user-info answer.
package com.zalrevio.callback;

import org.json.JSONObject;

public interface UserCallBack {
    void onResult(JSONObject userInfo);
}
