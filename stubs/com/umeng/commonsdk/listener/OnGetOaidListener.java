package com.umeng.commonsdk.listener;

/**
 * Stand-in for UMeng's OAID callback (UMeng's common SDK is not served by any registry).
 */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
