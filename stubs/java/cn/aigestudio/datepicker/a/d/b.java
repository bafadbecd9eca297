// Stand-in for the date picker library's theme manager: the theme the pickers are drawn in.
package cn.aigestudio.datepicker.a.d;

import android.graphics.Color;

public class b {
    private static final b instance = new b();
    private a theme = new a() {
        @Override
        public int a() {
            return Color.WHITE;
        }

        @Override
        public int b() {
            return Color.BLACK;
        }

        @Override
        public int c() {
            return Color.BLUE;
        }
    };

    public static b a() {
        return instance;
    }

    public void a(a theme) {
        this.theme = theme;
    }

    public a b() {
        return theme;
    }
}
