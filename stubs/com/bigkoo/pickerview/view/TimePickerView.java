// Stand-in for Android-PickerView (not served): wheels for the chosen date fields; the picked
// date is kept inside the range.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * The day wheel always offers 1 to 31 here, and returnData cuts a day past the month's end
     * down to that month's last day, while the library's day wheel lists only the days of the
     * chosen month.
     */
    private static final int[][] RANGES = {{0, 0}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
    private final WheelView[] wheel = new WheelView[6];
    private final int startYear;
    private final int endYear;

    public TimePickerView(PickerOptions options) {
        super(options);
        startYear = options.startDate == null ? 1900 : options.startDate.get(Calendar.YEAR);
        endYear = options.endDate == null ? 2100 : options.endDate.get(Calendar.YEAR);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            int from = i == 0 ? startYear : RANGES[i][0];
            int to = i == 0 ? endYear : RANGES[i][1];
            List<Integer> items = new ArrayList<>();
            for (int v = from; v <= to; v++) items.add(v);
            wheel[i] = addWheel();
            wheel[i].setAdapter(new ArrayWheelAdapter<>(items));
        }
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) {
            if (wheel[i] == null) continue;
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheel[i].setCurrentItem(value - (i == 0 ? startYear : RANGES[i][0]));
        }
    }

    @Override
    public void returnData() {
        if (options.timeSelectListener == null) return;
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            int value = wheel[i] == null ? (i < 3 ? picked.get(FIELDS[i]) + (i == 1 ? 1 : 0) : 0)
                    : (Integer) wheel[i].getAdapter().getItem(wheel[i].getCurrentItem());
            if (i == 2) value = Math.min(value, picked.getActualMaximum(Calendar.DAY_OF_MONTH));
            picked.set(FIELDS[i], value - (i == 1 ? 1 : 0));
        }
        picked.set(Calendar.MILLISECOND, 0);
        if (options.startDate != null && picked.before(options.startDate)) picked = (Calendar) options.startDate.clone();
        if (options.endDate != null && picked.after(options.endDate)) picked = (Calendar) options.endDate.clone();
        options.timeSelectListener.onTimeSelect(picked.getTime(), submit);
    }
}
