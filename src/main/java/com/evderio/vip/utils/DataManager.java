/*
 * Process-wide key/value store for passing objects between app modules: callers get the single
 * instance, push values under a key, read them elsewhere with get or the typed getters, and remove
 * them when done. User and UserInfo are stored under their class names, and the user id under the
 * User class name plus ".id". The device id sits in a separate map that clear() leaves untouched.
 */
package com.evderio.vip.utils;

import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例模式，模块间数据传输管理类 <br>
 * 第一步先调用{@link #getInstance()}方法获取实例<br>
 * 第二步调用push方法传递实例对象<br>
 * 第三步在响应模块调用{@link #get(String)}方法获取到指定对象实例 <br>
 * 第四步将目标对象实例调用{@link #remove(String)}方法从数据管理类中清除
 */
public final class DataManager {

	/**
	 * 将当前数据管理类赋值为此类的实例
	 */
	private static DataManager instance;

	/**
	 * 用于存放中间传输对象实例
	 */
	private static final Map<String, Object> DATAS = new HashMap<String, Object>();

	private static final Map<String, Object> config = new HashMap<String, Object>();

	public static final String FROM_INTENT = "_FROM_";

	/**
	 * 通过{@link #getInstance()}方式获取
	 */
	private DataManager() {
	}

	/**
	 * 获取数据管理类实例
	 * 
	 * @return 数据管理类实例
	 */
	public static DataManager getInstance() {
		// The holder class is loaded, and the instance built, on first access; the result is
		// cached in instance, which push and the setters return.
		if (instance == null) {
			instance = DataManagerHolder.INSTANCE;
		}
		return instance;
	}

	/**
	 * 传输对象方法
	 * 
	 * @param key
	 *            实例标识
	 * @param value
	 *            对象实例
	 * @return 当前数据管理类实例
	 */
	public DataManager push(String key, Object value) {
		DataManager.DATAS.put(key, value);
		return instance;
	}

	/**
	 * 获取目标对象实例
	 * 
	 * @param key
	 *            实例标识
	 * @return 对象实例
	 */
	public Object get(String key) {
		return DataManager.DATAS.get(key);
	}
	
	public String getString(String key){
		// A value stored under this key with another type makes the cast throw ClassCastException;
		// the typed getters below share this rule.
		return (String) DataManager.DATAS.get(key);
	}
	
	public UserInfo getUserInfo(){
		return (UserInfo) DataManager.DATAS.get(UserInfo.class.getName());
	}
	
	public User getUser(){
		return (User) DataManager.DATAS.get(User.class.getName());
	}
	
	public DataManager setUser(User user){
		push(User.class.getName(), user);
		return instance;
	}
	
	public DataManager setUserInfo(UserInfo userInfo){
		push(UserInfo.class.getName(), userInfo);
		return instance;
	}

	/**
	 * 从数据管理类中删除目标对象实例标识
	 * 
	 * @param key
	 *            对象实例标识
	 * @return 删除成功，返回删除目标对象实例，否则返回null
	 */
	public Object remove(String key) {
		Object value = get(key);
		DataManager.DATAS.remove(key);
		return value;
	}
	
	public void toIntent(Object intent){
		push(FROM_INTENT, intent);
	}
	
	public Object fromIntent(){
		// One-shot hand-off: the value is removed as it is read, so a second call returns null
		// until toIntent is called again.
		Object o = get(FROM_INTENT);
		remove(FROM_INTENT);
		return o;
	}
	
	private void removeAll(String... key){
		for (int i = 0; i < key.length; i++){
			if (DataManager.DATAS.get(key[i])!=null){
				DataManager.DATAS.remove(key[i]);
			}
		}
	}
	
	public void clear(){
		DataManager.DATAS.clear();
	}

	public String getPushToken() {
		return (String) DataManager.DATAS.get("PUSH_TOKEN");
	}

	public DataManager setPushToken(String token) {
		DataManager.DATAS.put("PUSH_TOKEN", token);
		return this;
	}

	private static final class DataManagerHolder {
		private static final DataManager INSTANCE = new DataManager();

	}

	public void setUserid(long userid) {
		DATAS.put(User.class.getName() + ".id", userid);
	}

	public long getUserid() {
		// Yields 0 when no id has been set, since toLong maps null to 0.
		return Common.toLong(get(User.class.getName() + ".id"));
	}
	
	public void setDeviceID(String deviceID){
		config.put("device_id", deviceID);
	}
	
	public String getDeviceID(){
		return (String) config.get("device_id");
	}
}
