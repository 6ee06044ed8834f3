// Stand-in for the carrier one-key sign-in SDK (not served here): the login result (1000 = JSON with the token, 1011 = cancelled).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
