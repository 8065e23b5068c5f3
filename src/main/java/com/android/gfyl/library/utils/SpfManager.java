/*
 * Keeps the app's session and settings in the "gfyl" SharedPreferences file through one
 * process-wide instance. initSpf must run before the other instance methods, because they use the
 * preferences and the shared editor it creates. Most setters update an in-memory field, write the
 * value and commit synchronously. Most getters return that field when it is set and otherwise fall
 * back to storage, while the consent and state flags are always read from storage. clearSp resets
 * the login-related entries.
 */
package com.android.gfyl.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.gfyl.library.entity.LoginBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SpfManager {
	private SharedPreferences sp = null;

	private SharedPreferences.Editor editor = null;

	private String sToken = null;

	private boolean state = false;

	private String userId = null;

	private String time = null;

	private long versionId = 0;

	private String sign = null;

	private String userName = null;
	private String pwd = null;

	private LoginBean loginBean = new LoginBean();

	/**当前服务器的app图片路径*/
	private String imgPathApp = null;

	private String loadCode = null;

	/**是否同意用户协议*/
	private boolean consentAgreement = false;

	public boolean isConsentAgreement() {
		return sp.getBoolean("consentAgreement", false);
	}

	public void setConsentAgreement(boolean consentAgreement) {
		this.consentAgreement = consentAgreement;
		editor.putBoolean("consentAgreement", consentAgreement);
		editor.commit();
	}

	public String getLoadCode() {
		if (loadCode != null) return loadCode;
		return sp.getString("loadCode", "");
	}

	public void setLoadCode(String loadCode) {
		this.loadCode = loadCode;
		editor.putString("loadCode", loadCode);
		editor.commit();
	}

	public void setImgPathApp(String imgPathApp) {
		this.imgPathApp = imgPathApp;
		editor.putString("imgPathApp", imgPathApp);
		editor.commit();

	}
	public String getImgPathApp() {
		if (imgPathApp != null) return imgPathApp;
		return sp.getString("imgPathApp", "");
	}


	public void setUserName(String userName) {
		this.userName = userName;
		editor.putString("userName", userName);
		editor.commit();
	}
	public String getUserName() {
		if (userName != null) return userName;
		return sp.getString("userName", "");
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
		editor.putString("pwd", pwd);
		editor.commit();
	}
	public String getPwd() {
		if (pwd != null) return pwd;
		return sp.getString("pwd", "");
	}


	/**
	 * -1 marks the cache unset; getTypeHos then reads storage, defaulting to 1 when nothing is
	 * stored.
	 */
	private int typeHos = -1;

	public int getTypeHos() {
		if (typeHos != -1) return typeHos;
		return sp.getInt("typeHos", 1);
	}
	public void setTypeHos(int typeHos) {
		this.typeHos = typeHos;
		editor.putInt("typeHos", typeHos);
		editor.commit();
	}



	/**
	 * 签名
	 */
	public void setSign(String sign) {
		this.sign = sign;
		editor.putString("sign", sign);
		editor.commit();
	}
	/**
	 * Defaults to null, not an empty string as most other getters here do.
	 */
	public String getSign() {
		if (sign != null) return sign;
		return sp.getString("sign", null);
	}


	/**
	 * 本地版本ID
	 */
	public void setLocalVersionId(Long localVersionId) {
		versionId = localVersionId;
		editor.putLong("versionId", localVersionId);
		editor.commit();
	}
	/**
	 * Reads and then removes the stored id, so it can be taken once: after setLocalVersionId(5L)
	 * the first call returns 5 and later calls return 0. The cached versionId field is not
	 * consulted.
	 */
	public long getLocalVersionId() {
		if (sp.contains("versionId")) {
			versionId = sp.getLong("versionId", 0);
			editor.remove("versionId");
			editor.commit();
			return versionId;
		}
		return 0;
	}

	public boolean isState() {
		return sp.getBoolean("state", false);
	}

	public void setState(boolean state) {
		this.state = state;
		editor.putBoolean("state", state);
		editor.commit();
	}

	/**
	 * The holder class is initialised on the first call, which the JVM makes lazy and thread-safe;
	 * the instance still needs initSpf.
	 */
	public static SpfManager getSpfManager() {
		return SpfManagerHolder.spfManager;
	}

	/**
	 * Passing null stores null, which SharedPreferences treats as removing the key.
	 */
	public void setToken(String token) {
		this.sToken = token;
		editor.putString("token", token);
		editor.commit();
	}

	/**
	 * Each part is created only once, so later calls with another Context keep the first
	 * preferences; MODE_MULTI_PROCESS has the file rechecked for changes made by other processes.
	 */
	public void initSpf(Context context) {
		if (sp == null) sp = context.getSharedPreferences("gfyl", Context.MODE_MULTI_PROCESS);
		if (editor == null) editor = sp.edit();
	}

	public void setUserId(String userId) {
		this.userId = userId;
		editor.putString("id", userId);
		editor.commit();
	}
	public String getUserId() {
		if (userId != null) return userId;
		return sp.getString("id", null);
	}

	/**
	 * Catches any exception, such as sp still being null before initSpf, and returns null.
	 */
	public String getToken() {
		try {
			if (sToken != null) return sToken;
			return sp.getString("token", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stored as fastjson text but parsed by getLoginBean with Gson, so both libraries must map
	 * LoginBean fields alike.
	 */
	public void setLoginBean(LoginBean info) {
		try {
			loginBean = info;
			String infoJson = JSON.toJSONString(info);
			editor.putString("loginBean", infoJson);
			editor.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reparses storage on every call while the field is non-null and returns null when nothing is
	 * stored; once setLoginBean(null) has cleared the field it returns null without reading. Parse
	 * errors are printed and the previous object is returned.
	 */
	public LoginBean getLoginBean() {
		String infoJson;
		try {
			if (loginBean != null) {
				infoJson = sp.getString("loginBean", "");
				if (TextUtils.isEmpty(infoJson)) return null;
				Gson gson = new Gson();
				loginBean = gson.fromJson(infoJson, new TypeToken<LoginBean>(){}.getType());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return loginBean;
	}

	/**
	 * A null or empty list removes tag, so getDataList then returns a new empty list.
	 */
	public void setDataList(String tag, List<String> datalist) {
		if(null == datalist || datalist.size() <= 0) {
			editor.remove(tag).commit();
			return;
		}
		Gson gson = new Gson();
		String strJson = gson.toJson(datalist);
		editor.putString(tag, strJson);
		editor.commit();
	}

	/**
	 * Returns a fresh empty list when tag is absent, otherwise the list parsed by Gson.
	 */
	public List<String> getDataList(String tag) {
		List<String> datalist = new ArrayList<String>();
		String strJson = sp.getString(tag, null);
		if (null == strJson) {
			return datalist;
		}
		Gson gson = new Gson();
		datalist = gson.fromJson(strJson, new TypeToken<List<String>>(){}.getType());

		return datalist;
	}
	/**
	 * Resets token, state, user id, the "userIds" list, version id and login bean; sign, user
	 * name, password, load code and the other entries stay. The version id is written as 0, which
	 * getLocalVersionId consumes once.
	 */
	public void clearSp() {
		try {
			setToken(null);
			setState(false);
			setUserId(null);
			setDataList("userIds", null);
			setLocalVersionId(0L);
			setLoginBean(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static class SpfManagerHolder {
		private static SpfManager spfManager = new SpfManager();
	}
}
