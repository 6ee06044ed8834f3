// Stand-in for the picture selector's TitleBarStyle (com.luck.picture.lib), which is not served
// here. The system picker that the stand-in opens has no themable title bar: the values are
// accepted and not applied.
package com.luck.picture.lib.style;

public class TitleBarStyle {
    public void setAlbumTitleRelativeLeft(boolean albumTitleRelativeLeft) { }

    public void setHideCancelButton(boolean hideCancelButton) { }

    public void setPreviewTitleLeftBackResource(int resource) { }

    public void setTitleAlbumBackgroundResource(int resource) { }

    public void setTitleDrawableRightResource(int resource) { }
}
