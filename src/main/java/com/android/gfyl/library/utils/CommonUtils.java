/*
 * Builds request signatures and small URL helpers. A signature mixes the stored session token,
 * request data and a stored sign value that strDecode turns back into text by reversing it and
 * then Base64-decoding it. The pieces are joined in a fixed order and hashed by MD5Encryption into
 * 32 upper-case hex characters. getSort orders JSON keys, and addURLParam and addURLLoadCode
 * append query parameters.
 */
package com.android.gfyl.library.utils;

import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONException;

public class CommonUtils {

	public static String getSign(Map<String, Object> map) {
		return MD5Encryption(getTokenValueGet(map));
	}

	/**
	 * Sorts the token and every non-null map value as strings, joins them, then appends the
	 * decoded sign; keys are not included. Example: token "t" with values 2 and "a" gives "2at"
	 * followed by the decoded sign.
	 */
	private static String getTokenValueGet(Map<String, Object> map) {
		List<String> list = new ArrayList<>();
		list.add(SpfManager.getSpfManager().getToken());
		for (String key : map.keySet()) {
			if(map.get(key) != null)
				list.add(map.get(key).toString());
		}
		Collections.sort(list);

		StringBuilder sb = new StringBuilder();
		for (String string : list) {
			sb.append(string);
		}
		sb.append(strDecode(getLoginSign()));
		return sb.toString();
	}

	/**
	 * 把明文MD5加密
	 * @param string 明文
	 * @return 密文
	 */
	public static String MD5Encryption(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
			StringBuffer hex = new StringBuffer();
			for (byte b : hash) {
				// Masking with 0xFF maps a negative byte into 0..255; one-digit results get a
				// leading zero so each byte yields two characters, e.g. 0x0A gives "0a",
				// upper-cased later to "0A".
				int i = (b & 0xFF);
				String hexString = Integer.toHexString(i);
				if(hexString.length() ==1){
					hex.append(0);
				}
				hex.append(hexString);
			}
			//..生成的密文
			return hex.toString().toUpperCase();//转大写
		} catch (NoSuchAlgorithmException e) {
			// Returns an empty string if no MD5 provider is available.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解码
	 */
	public static String strDecode(String str) {

		String result = "";
		try {
			// The text is reversed before Base64 decoding, so a stored value must be
			// Base64-encoded first and reversed second; only UnsupportedEncodingException is
			// caught, so null or invalid Base64 input throws.
			String str1 = reverseString(str);
			byte[] by = Base64.decode(str1, Base64.NO_WRAP);
			result = new String((by), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 把字符串反转
	 */
	public static String reverseString(String temp) {
		if (temp == null)
			return null;
		char[] arr = temp.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = arr.length - 1; i >= 0; i--) {
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/**
	 * Empty string when no manager exists; the stored sign itself may be null.
	 */
	public static String getLoginSign() {
		String sha1 = "";
		SpfManager spf = SpfManager.getSpfManager();
		if (spf != null) {
			sha1 = spf.getSign();
		}
		return sha1;
	}

	/**
	 * Re-reads the object's JSON into a TreeMap so its top-level keys come in String order, e.g.
	 * {"b":1,"a":2} is read as a then b, and converts that map back into a JSON value.
	 */
	public static Object getSort(JSONObject jsonObject){
		Object object = JSON.toJSON(JSONObject.parseObject(jsonObject.toJSONString(), new TypeReference<TreeMap<String, Object>>(){}));
		return object;
	}

	/**
	 * 获取post提交签名Sign
	 */
	public static  String getPostSign(String json) {
		// Appends the decoded sign to the JSON text, orders that with the token in getTokenValue,
		// then hashes.
		String decode = strDecode(getLoginSign());
		StringBuilder sb = new StringBuilder();
		sb.append(json);
		sb.append(decode);
		String token = getTokenValue(sb.toString());
		return MD5Encryption(token);
	}

	/**
	 * Orders the token and the text by String comparison before joining, so the token may come
	 * first or last; token "b1" and text "a2" give "a2b1".
	 */
	private static String getTokenValue(String json) {
		List<String> list = new ArrayList<>();
		list.add(SpfManager.getSpfManager().getToken());
		list.add(json);
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String string : list) {
			sb.append(string);
		}
		return sb.toString();
	}

	public static String getPostFileSign(RequestBody json){
		String decode = strDecode(getLoginSign());
		StringBuilder sb = new StringBuilder();
		Buffer buffer = new Buffer();
		try {
			// Copies the body bytes into an okio buffer to read them as UTF-8; on IOException
			// whatever reached the buffer is still signed.
			json.writeTo(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sb.append(buffer.readUtf8());
		sb.append(decode);
		String token = getTokenValue(sb.toString());
		return MD5Encryption(token);
	}

	/**
	 * Appends each key of the JSON object param as key=value, encoding only the value; the first
	 * pair gets "?" unless url already has one. For example "p" with {"x":"1 2"} gives
	 * "p?x=1%202". On a JSON error the url returns with the pairs added so far.
	 */
	public static String addURLParam(String url, String param) {
		try {
			org.json.JSONObject json = new org.json.JSONObject(param);
			Iterator<?> it = json.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = json.getString(key);
				url += url.indexOf("?") == -1 ? "?" : "&";
				url += key + "=" + Uri.encode(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Leaves url unchanged when loadCode is null, empty or "null" in any case; "p?x=1" with "7"
	 * gives "p?x=1&loadCode=7".
	 */
	public static String addURLLoadCode(String url, String loadCode) {
		if (isNull(loadCode))
			return url;
		url += url.indexOf("?") != -1 ? "&" : "?";
		url += "loadCode=" + loadCode;
		return url;
	}

	public static boolean isNull(Object obj) {
		return obj == null || "null".equalsIgnoreCase(obj.toString()) || obj.toString().length() == 0;
	}
}
