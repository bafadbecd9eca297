// Stand-in for the date picker library's theme manager: the theme the pickers are drawn in.
package cn.aigestudio.datepicker.bizs.themes;

import android.graphics.Color;

public class DPTManager {
    private static final DPTManager instance = new DPTManager();
    private DPTheme theme = new DPTheme() {
        @Override
        public int colorBG() {
            return Color.WHITE;
        }

        @Override
        public int colorG() {
            return Color.BLACK;
        }

        @Override
        public int colorBGCircle() {
            return Color.BLUE;
        }
    };

    public static DPTManager getInstance() {
        return instance;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}
