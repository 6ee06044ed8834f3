// Stand-in for the carrier one-key sign-in SDK (not served here): clicks on the auth page
// (type 1 agreement link with data "name|url", 2 checkbox, 3 login button; action 1 = box checked).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int action, String data);
}
