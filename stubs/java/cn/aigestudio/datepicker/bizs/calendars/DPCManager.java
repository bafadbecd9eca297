// Stand-in for the date picker library's decoration manager: the dates the picker marks.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.ArrayList;
import java.util.List;

public class DPCManager {
    private static final DPCManager instance = new DPCManager();
    private final List<String> dates = new ArrayList<>();

    public static DPCManager getInstance() {
        return instance;
    }

    /** The dates to mark, as "yyyy-M-d". */
    public void setDecorBG(List<String> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
    }

    public boolean hasDecorBG(String date) {
        return dates.contains(date);
    }
}
