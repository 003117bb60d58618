/*
 * Keeps one shared, mutable record of the logged-in session for the whole process: user and
 * enterprise identity, device data, tokens, a header string, an application Context, a Uri and a
 * test flag. Callers reach it only through getInstance, read and write fields through the
 * accessors, and call exitLogin to blank the session fields on logout. The fields have no locking
 * of their own, so a value written on one thread carries no visibility guarantee for another.
 */
package com.zalrevio.checkroom.mobilecheckroom.model;

import android.content.Context;
import android.net.Uri;

public class MySoftCommonDataManager{

    private static final String TAG = MySoftCommonDataManager.class.getSimpleName();
    private String mUserCode;
    private String mPassWord;
    private String mUserName;
    private String mUserGUID;
    private String deviceToken;
    private String xmppServerPath;
	private String mToken;
	private String mMyToken;
	
	private Context applicationContext;
	/**
	 * Created lazily by getInstance and kept for the life of the process, together with everything
	 * it references, including the stored Context.
	 */
	private static MySoftCommonDataManager instance;
	private String deviceID;
	private String ScreenRate;
	private String deviceName;

	private String entName;
	private String entCode;
	private String entGUID;

	private String header;
	
	private boolean testSwitch;
	
	private Uri uri;

	private MySoftCommonDataManager() {
	}

	public static MySoftCommonDataManager getInstance() {
		// Taking the class lock on every call ensures that concurrent first calls create only one
		// instance; every later call also pays for the lock.
		synchronized (MySoftCommonDataManager.class) {
			if (instance == null)
				instance = new MySoftCommonDataManager();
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

	public String getUserCode() {
		return mUserCode;
	}

	public void setUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}

	public String getPassWord() {
		return mPassWord;
	}

	public void setPassWord(String mPassWord) {
		this.mPassWord = mPassWord;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getUserGUID() {
		return mUserGUID;
	}

	public void setUserGUID(String mUserGUID) {
		this.mUserGUID = mUserGUID;
	}

	public String getXmppServerPath() {
		return xmppServerPath;
	}

	public void setXmppServerPath(String xmppServerPath) {
		this.xmppServerPath = xmppServerPath;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getEntGUID() {
		return entGUID;
	}

	public void setEntGUID(String entGUID) {
		this.entGUID = entGUID;
	}

	public String getEntCode() {
		return entCode;
	}

	public void setEntCode(String entCode) {
		this.entCode = entCode;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public void setMyToken(String mMyToken) {
		this.mMyToken = mMyToken;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Context getContext() {
		return applicationContext;
	}

	/**
	 * Stores the given Context as it is; it stays reachable through the static instance until it
	 * is replaced.
	 */
	public void setContext(Context context) {
		applicationContext = context;
	}

	public String getScreenRate() {
		return ScreenRate;
	}

	public void setScreenRate(String screenRate) {
		ScreenRate = screenRate;
	}

	/**
	 * Sets the fourteen session fields to null; applicationContext, uri, testSwitch and ScreenRate
	 * keep their values, so they survive a logout.
	 */
	public void exitLogin() {
		mUserCode = null;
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
