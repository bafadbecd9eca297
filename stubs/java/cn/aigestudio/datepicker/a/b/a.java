// Stand-in for the date picker library's decor: draws behind a marked day.
package cn.aigestudio.datepicker.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class a {
    public void f(Canvas canvas, Rect rect, Paint paint) {
    }
}
