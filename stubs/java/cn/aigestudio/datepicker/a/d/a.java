// Stand-in for the date picker library's colour theme: background, text and marked colours.
package cn.aigestudio.datepicker.a.d;

public abstract class a {
    public abstract int a();

    public abstract int b();

    public abstract int c();
}
