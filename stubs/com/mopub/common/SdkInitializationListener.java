// Stand-in for the MoPub SDK (not served here): told when the SDK has started.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
