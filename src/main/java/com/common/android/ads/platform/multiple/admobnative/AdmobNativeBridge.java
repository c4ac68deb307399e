/*
 * Keeps one shared registry of AdmobNativeBean entries keyed by unit ID. addNativeBean keeps the
 * first bean registered for each ID until removeNativeBean drops it. Lookups scan the list in
 * insertion order. destroy empties the list and drops the shared instance, so the next getInstance
 * call starts from an empty registry.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.text.TextUtils;

import java.util.ArrayList;

public class AdmobNativeBridge {
	
	private static AdmobNativeBridge instance = null;
	public static AdmobNativeBridge getInstance(){
		if(instance == null){
			synchronized (AdmobNativeBridge.class) {
				if(instance == null){
					instance = new AdmobNativeBridge();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 广告单元列表
	 */
	private ArrayList<AdmobNativeBean> list = new ArrayList<AdmobNativeBean>();
	
	/**
	 * 广告单元是否在列表中
	 * @param unitID 广告单元
	 * @return true存在，false不存在
	 */
	public boolean isExists(String unitID){
		if(TextUtils.isEmpty(unitID))return false;
		for(AdmobNativeBean bean : list){
			if(unitID.equals(bean.getUnitID())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 把接续listener加入到广播列表
	 * @param bean
	 */
	public void addNativeBean(AdmobNativeBean bean){
		if(bean == null)return;
		// isExists returns false for a null or empty ID, so such beans pass this check and are
		// added every time.
		if(!isExists(bean.getUnitID())){
			list.add(bean);
		}
	}
	
	/**
	 * 获取广答单元对应的listener
	 * @param unitID 广告单元ID
	 * @return 找到的listener
	 */
	public AdmobNativeBean getAdmobNativeBean(String unitID){
		// Unlike isExists there is no empty check, so unitID must be non-null because equals is
		// called on it; an unknown ID yields null.
		for(AdmobNativeBean bean : list){
			if(unitID.equals(bean.getUnitID())){
				return bean;
			}
		}
		return null;
	}
	
	/**
	 * 从列表中删间指定广告单元的listener
	 * @param unitID
	 */
	public void removeNativeBean(String unitID){
		AdmobNativeBean bean = getAdmobNativeBean(unitID);
		if(bean !=null ){
			list.remove(bean);
		}
	}
	
	public static void destroy(){
		if(instance != null){
			instance.list.clear();
			instance = null;
		}
	}
	
}
