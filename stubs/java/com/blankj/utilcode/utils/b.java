// Stand-in for the utility library's size class: dp to px with the screen's density.
package com.blankj.utilcode.utils;

public class b {
    public static int a(float dp) {
        return (int) (dp * l.b().getResources().getDisplayMetrics().density + 0.5f);
    }
}
