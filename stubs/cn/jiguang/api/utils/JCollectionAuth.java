// Stand-in for the push SDK's data-collection consent switch (not served here): the last setting is
// recorded for tests to read.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static Boolean auth;

    public static void setAuth(Context context, boolean enabled) {
        auth = enabled;
    }
}
