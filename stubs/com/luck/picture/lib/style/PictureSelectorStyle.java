// Stand-in for the picture selector's PictureSelectorStyle (com.luck.picture.lib), which is not
// served here.
package com.luck.picture.lib.style;

/**
 * This stub has no setters for the album window and window animation styles, unlike the library
 * class, which has them. Here those two getters can only return defaults.
 */
public class PictureSelectorStyle {

    private SelectMainStyle selectMainStyle;
    private TitleBarStyle titleBarStyle;
    private AlbumWindowStyle albumWindowStyle;
    private BottomNavBarStyle bottomNavBarStyle;
    private PictureWindowAnimationStyle windowAnimationStyle;

    public AlbumWindowStyle getAlbumWindowStyle() {
        return this.albumWindowStyle == null ? new AlbumWindowStyle() : this.albumWindowStyle;
    }

    public BottomNavBarStyle getBottomBarStyle() {
        return this.bottomNavBarStyle == null ? new BottomNavBarStyle() : this.bottomNavBarStyle;
    }

    public SelectMainStyle getSelectMainStyle() {
        return this.selectMainStyle == null ? new SelectMainStyle() : this.selectMainStyle;
    }

    public TitleBarStyle getTitleBarStyle() {
        return this.titleBarStyle == null ? new TitleBarStyle() : this.titleBarStyle;
    }

    public PictureWindowAnimationStyle getWindowAnimationStyle() {
        if (windowAnimationStyle == null) {
            windowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
        }
        return windowAnimationStyle;
    }

    public void setBottomBarStyle(BottomNavBarStyle bottomNavBarStyle) {
        this.bottomNavBarStyle = bottomNavBarStyle;
    }

    public void setSelectMainStyle(SelectMainStyle selectMainStyle) {
        this.selectMainStyle = selectMainStyle;
    }


    public void setTitleBarStyle(TitleBarStyle titleBarStyle) {
        this.titleBarStyle = titleBarStyle;
    }
}
