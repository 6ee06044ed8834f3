// Stand-in for the picture selector's SelectMainStyle (com.luck.picture.lib), which is not served
// here. The system picker that the stand-in opens has no themable album screen: the values are
// accepted and not applied.
package com.luck.picture.lib.style;

public class SelectMainStyle {
    public void setAdapterItemIncludeEdge(boolean includeEdge) { }

    public void setAdapterPreviewGalleryBackgroundResource(int resource) { }

    public void setAdapterPreviewGalleryItemSize(int size) { }

    public void setCompleteSelectRelativeTop(boolean relativeTop) { }

    public void setMainListBackgroundColor(int color) { }

    public void setPreviewDisplaySelectGallery(boolean display) { }

    public void setPreviewSelectBackground(int resource) { }

    public void setPreviewSelectMarginRight(int margin) { }

    public void setPreviewSelectNumberStyle(boolean numberStyle) { }

    public void setPreviewSelectRelativeBottom(boolean relativeBottom) { }

    public void setPreviewSelectText(String text) { }

    public void setPreviewSelectTextColor(int color) { }

    public void setPreviewSelectTextSize(int size) { }

    public void setSelectBackground(int resource) { }

    public void setSelectBackgroundResources(int resource) { }

    public void setSelectNormalBackgroundResources(int resource) { }

    public void setSelectNormalText(String text) { }

    public void setSelectNormalTextColor(int color) { }

    public void setSelectNumberStyle(boolean numberStyle) { }

    public void setSelectText(String text) { }

    public void setSelectTextColor(int color) { }
}
