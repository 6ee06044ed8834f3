// Stand-in for the picture selector's OnQueryFilterListener (com.luck.picture.lib), which is not
// served here: true leaves the media out.
package com.luck.picture.lib.interfaces;

import com.luck.picture.lib.entity.LocalMedia;

public interface OnQueryFilterListener {
    boolean onFilter(LocalMedia media);
}
