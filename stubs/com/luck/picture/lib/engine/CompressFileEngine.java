// Stand-in for the picture selector's CompressFileEngine (com.luck.picture.lib), which is not
// served here: compresses the chosen images and reports each source with its compressed path.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.net.Uri;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import java.util.ArrayList;

public interface CompressFileEngine {
    void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call);
}
