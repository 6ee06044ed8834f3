// Stand-in for the carrier one-key sign-in SDK (not served here): the answer to openLoginAuth (1000 = the auth page is shown).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
