/*
 * Holds the single in-app purchase helper: init creates it once, getInstance reads it without
 * creating it, and destory clears it.
 */
package com.common.android.iap;

/**
 * The in-app purchase helper: MkSDK creates it when IAP is on (Builder.needIAP); getInstance() is
 * null otherwise. The SDK makes no purchase call, so it carries no billing flow.
 */
public class SSCIAPHelper {
    private static SSCIAPHelper instance;

    /**
     * Repeated calls keep the first instance.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new SSCIAPHelper();
        }
    }

    public static SSCIAPHelper getInstance() {
        return instance;
    }

    public void destory() {
        instance = null;
    }
}
