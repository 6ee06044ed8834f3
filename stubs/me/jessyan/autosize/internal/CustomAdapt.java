// Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not served here:
// what a screen tells AutoSize about its design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** true: the design size is a width; false: a height. */
    boolean isBaseOnWidth();

    /** The design width (or height) in dp that the screen is mapped to. */
    float getSizeInDp();
}
