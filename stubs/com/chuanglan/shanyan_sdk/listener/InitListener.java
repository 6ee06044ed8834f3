// Stand-in for the carrier one-key sign-in SDK (not served here): the answer to init (1022 = ready).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
