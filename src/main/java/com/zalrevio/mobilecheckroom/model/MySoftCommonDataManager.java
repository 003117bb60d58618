/*
 * Holds session-wide data in one shared instance. This covers the signed-in user's account,
 * password, name and GUID, the enterprise, device identifiers, tokens, a request header, a test
 * switch, the application context, a screen rate and a Uri. Callers fetch the instance with
 * getInstance(), fill fields through the setters, and read them back anywhere in the process.
 * exitLogin() wipes the login-related fields so that the next session starts empty.
 */
package com.zalrevio.mobilecheckroom.model;

import android.content.Context;
import android.net.Uri;

/**
 * @description
 * 项目公共用的数据模型
 */
public class MySoftCommonDataManager {
	
	private static final String TAG = MySoftCommonDataManager.class.getSimpleName();
	/**
	 * 单例
	 */
    private static MySoftCommonDataManager instance;
    
    private String mUserCode;            // 用户账号
    private String mPassWord;            // 密码
    private String mUserName;            // 用户名
    private String mUserGUID;            // 用户GUID
    private String xmppServerPath;       // xmpp服务器名称
    private String mToken;               // token
    private String entName;              // 企业名称
    private String entGUID;              // 企业GUID
    private String entCode;              // 企业Code
    private String deviceID;             // 设备ID
    private String deviceToken;          // 设备token
    private String deviceName;           // 设备名称
    private String mMyToken;             // 上一个界面传过来的Token
    private String header;               // 请求报文的HEADER
    private boolean testSwitch;          //在线测试开关，true表示软件可以在线测试，false表示正式发布版，不能在线测试

    /**
     * Returned by getContext(); because the instance lives as long as the process, whatever is
     * stored here is held until it is replaced.
     */
    private Context applicationContext;

    private String ScreenRate;
    
    private Uri uri;
    
    private MySoftCommonDataManager() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static MySoftCommonDataManager getInstance() {
        // 如果不存在App数据实例，则重新实例化
        synchronized (MySoftCommonDataManager.class) {
            // The check runs under the class lock on every call, so two threads calling at the
            // same time still get one instance, and the lock also makes the assigned instance
            // visible to later callers.
            if (null == instance) {
                instance = new MySoftCommonDataManager();
            }
        }

        return instance;
    }

    public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
    
    public boolean isTestSwitch() {
		return testSwitch;
	}

	public void setTestSwitch(boolean testSwitch) {
		this.testSwitch = testSwitch;
	}
    
	/**********************用户信息**************************/
	
    //用户账号
    public String getUserCode() {
		return mUserCode;
	}

	/**
	 * Each getter returns null until its setter runs. The user, enterprise, device, token and
	 * header fields also return null again after exitLogin().
	 */
	public void setUserCode(String userCode) {
		this.mUserCode = userCode;
	}
	
    //密码
    public String getPassWord() {
  		return mPassWord;
  	}

  	public void setPassWord(String password) {
  		this.mPassWord = password;
  	}
    
    //用户名
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	//用户GUID
	public String getUserGUID() {
		return mUserGUID;
	}

	public void setUserGUID(String userGUID) {
		this.mUserGUID = userGUID;
	}

	//xmpp服务器名称
	public String getXmppServerPath() {
		return xmppServerPath;
	}

	public void setXmppServerPath(String xmppServerPath) {
		this.xmppServerPath = xmppServerPath;
	}
	
	//token
	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

    //设备ID
	public String getDeviceID() {
		return deviceID;
	}

	//设备名称
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	//设备token
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

    //企业GUID
	public String getEntGUID() {
		return entGUID;
	}

	public void setEntGUID(String entGUID) {
		this.entGUID = entGUID;
	}
	
    //企业Code
	public String getEntCode() {
		return entCode;
	}

	public void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	//企业名称
	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}
	
    //设置上一个界面传过来的LoginToken
	public void setMyToken(String myToken) {
		this.mMyToken = myToken;
	}
	
	//设置请求报文的HEADER
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	/**********************base类属性**************************/
	
	public Context getContext() {
		return applicationContext;
	}

	public void setContext(Context mContext) {
		this.applicationContext = mContext;
	}
	
	public String getScreenRate() {
		return ScreenRate;
	}

	public void setScreenRate(String screenRate) {
		ScreenRate = screenRate;
	}

	/**
	 * 退出登录
	 */
	public void exitLogin() {
		//用户登录信息
		mUserCode = null;
		// Clears only login-related state. testSwitch, the context, ScreenRate and uri keep their
		// values across logout, and the instance itself stays in place.
		mPassWord = null;
		mUserName = null;
		mUserGUID = null;
		entGUID = null;
		entName = null;
		entCode = null;
		deviceID = null;
		deviceToken = null;
		deviceName = null;
		xmppServerPath = null;
		mToken = null;
		mMyToken = null;
		header = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
}
