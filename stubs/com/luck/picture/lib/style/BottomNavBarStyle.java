// Stand-in for the picture selector's BottomNavBarStyle (com.luck.picture.lib), which is not
// served here. The system picker that the stand-in opens has no themable bottom bar: the values
// are accepted and not applied.
package com.luck.picture.lib.style;

public class BottomNavBarStyle {
    public void setBottomPreviewNarBarBackgroundColor(int color) { }

    public void setBottomPreviewNormalText(String text) { }

    public void setBottomPreviewNormalTextColor(int color) { }

    public void setBottomPreviewNormalTextSize(int size) { }

    public void setBottomPreviewSelectText(String text) { }

    public void setBottomPreviewSelectTextColor(int color) { }

    public void setCompleteCountTips(boolean isCompleteCountTips) { }
}
