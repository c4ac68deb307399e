/*
 * Keeps one shared registry of DfpVideoNativeBean entries, so code handed a unit ID can find that
 * unit's bean, its listener and its ad. addNativeBean ignores null beans and keeps the first bean
 * for each unit ID; lookup and removal scan the list in insertion order. destroy clears the list
 * and drops the shared instance.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 视频广告广播类
 *
 */
public class DfpVideoNativeBridge {

    private static DfpVideoNativeBridge instance = null;

    public static DfpVideoNativeBridge getInstance() {
        if (instance == null) {
            synchronized (DfpVideoNativeBridge.class) {
                if (instance == null) {
                    instance = new DfpVideoNativeBridge();
                }
            }
        }
        return instance;
    }

    /**
     * 广告单元列表
     */
    private ArrayList<DfpVideoNativeBean> list = new ArrayList<DfpVideoNativeBean>();

    /**
     * 广告单元是否在列表中
     *
     * @param unitID 广告单元
     * @return true存在，false不存在
     */
    public boolean isExists(String unitID) {
        if (TextUtils.isEmpty(unitID)) return false;
        for (DfpVideoNativeBean bean : list) {
            if (unitID.equals(bean.getUnitID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把接续listener加入到广播列表
     *
     * @param bean
     */
    public void addNativeBean(DfpVideoNativeBean bean) {
        if (bean == null) return;
        // isExists is false for a null or empty ID, so such beans are added on every call.
        if (!isExists(bean.getUnitID())) {
            list.add(bean);
        }
    }

    /**
     * 获取广答单元对应的listener
     *
     * @param unitID 广告单元ID
     * @return 找到的listener
     */
    public DfpVideoNativeBean getNativeBean(String unitID) {
        // unitID must be non-null because equals is called on it; an unknown ID returns null,
        // which removeNativeBean treats as nothing to remove.
        for (DfpVideoNativeBean bean : list) {
            if (unitID.equals(bean.getUnitID())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 从列表中删间指定广告单元的listener
     *
     * @param unitID
     */
    public void removeNativeBean(String unitID) {
        DfpVideoNativeBean bean = getNativeBean(unitID);
        if (bean != null) {
            list.remove(bean);
        }
    }

    public static void destroy() {
        if (instance != null) {
            instance.list.clear();
            instance = null;
        }
    }
}
