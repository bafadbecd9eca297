// Stand-in for the date picker library's view: a month grid. The top row shows the month, with
// the previous and next month at its left and right ends; a tap on a day reports it as
// "yyyy-M-d". Marked days get the decor drawn behind them.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

public class DatePicker extends View {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int year;
    private int month;
    private DPDecor decor;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * Empty in this stub, so festival names are never drawn; in the library this call turns their
     * display on or off.
     */
    public void setFestivalDisplay(boolean display) {
    }

    /**
     * Also empty here, so today gets no mark, where the library can highlight it.
     */
    public void setTodayDisplay(boolean display) {
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
    }

    /** Shows a month; month is 1 to 12. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    /**
     * The mode is ignored, so each tap on a day is reported as a single pick whatever is passed;
     * in the library the mode decides how taps select days.
     */
    public void setMode(DPMode mode) {
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private int rowHeight() {
        return (int) (40 * density);
    }

    private Calendar first() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight() * 7);
    }

    /** The day in the cell at a point, or 0. */
    public int dayAt(float x, float y) {
        int row = (int) (y / rowHeight()) - 1;
        int col = (int) (x / (getWidth() / 7f));
        Calendar c = first();
        int day = row * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        return row < 0 || day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH) ? 0 : day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getY() < rowHeight()) {
                int step = event.getX() < getWidth() / 3f ? -1 : event.getX() > getWidth() * 2 / 3f ? 1 : 0;
                Calendar c = first();
                c.add(Calendar.MONTH, step);
                setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            } else {
                int day = dayAt(event.getX(), event.getY());
                if (day > 0 && listener != null) {
                    listener.onDatePicked(year + "-" + month + "-" + day);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPTheme theme = DPTManager.getInstance().getTheme();
        canvas.drawColor(theme.colorBG());
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float cell = getWidth() / 7f;
        int h = rowHeight();
        paint.setColor(theme.colorG());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("<", cell / 2, h * 0.65f, paint);
        canvas.drawText(year + "-" + month, getWidth() / 2f, h * 0.65f, paint);
        canvas.drawText(">", getWidth() - cell / 2, h * 0.65f, paint);
        Calendar c = first();
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
        for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            int index = offset + day - 1;
            Rect rect = new Rect((int) (index % 7 * cell), (index / 7 + 1) * h, (int) ((index % 7 + 1) * cell), (index / 7 + 2) * h);
            if (decor != null && DPCManager.getInstance().hasDecorBG(year + "-" + month + "-" + day)) {
                paint.setColor(theme.colorBGCircle());
                decor.drawDecorBG(canvas, rect, paint);
            }
            paint.setColor(theme.colorG());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(day), rect.centerX(), rect.centerY() + paint.getTextSize() / 3, paint);
        }
    }
}
