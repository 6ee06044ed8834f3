// Stand-in for the picture selector's AlbumWindowStyle (com.luck.picture.lib), which is not
// served here; the system picker has no album window to style.
package com.luck.picture.lib.style;

public class AlbumWindowStyle {
}
