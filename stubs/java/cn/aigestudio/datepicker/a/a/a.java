// Stand-in for the date picker library's decoration manager: the dates the picker marks.
package cn.aigestudio.datepicker.a.a;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a instance = new a();
    private final List<String> dates = new ArrayList<>();

    public static a a() {
        return instance;
    }

    /** The dates to mark, as "yyyy-M-d". */
    public void a(List<String> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
    }

    public boolean b(String date) {
        return dates.contains(date);
    }
}
