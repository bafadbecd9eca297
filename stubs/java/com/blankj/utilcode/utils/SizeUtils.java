// Stand-in for the utility library's size class: dp to px with the screen's density.
package com.blankj.utilcode.utils;

public class SizeUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Utils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
