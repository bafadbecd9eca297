// Stand-in for the date picker library's colour theme: background, text and marked colours.
package cn.aigestudio.datepicker.bizs.themes;

public abstract class DPTheme {
    public abstract int colorBG();

    public abstract int colorG();

    public abstract int colorBGCircle();
}
