// Stand-in for the carrier one-key sign-in SDK (not served here): the answer to getPhoneInfo (1022 = the number can be fetched).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
