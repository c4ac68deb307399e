// Stand-in for Google Ad Manager (not served here): receives the app events of a creative.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
