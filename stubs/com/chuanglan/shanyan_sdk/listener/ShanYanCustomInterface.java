// Stand-in for the carrier one-key sign-in SDK (not served here): the click callback type of a
// custom view added to the auth page; the app passes none, so it has no members here.
package com.chuanglan.shanyan_sdk.listener;

public interface ShanYanCustomInterface {
}
