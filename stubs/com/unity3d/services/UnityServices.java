// Stand-in for Unity Ads services (not served here): the kinds of services error (none is reported here).
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError {
    }
}
