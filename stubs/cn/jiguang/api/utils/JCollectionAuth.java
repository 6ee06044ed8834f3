// Stand-in for the push SDK's data-collection consent switch (not served here): the stand-in push
// SDK collects nothing, so the setting is accepted and not kept.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean enabled) {
    }
}
