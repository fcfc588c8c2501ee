// Stand-in for Android-PickerView (not served): one to three linked wheels; moving one wheel
// shows the matching list on the next.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] wheel = new WheelView[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    /**
     * Only linked lists exist here, where each wheel's list depends on the items chosen before it;
     * the library also offers setNPicker for unlinked wheels.
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wheels.removeAllViews();
        int levels = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int i = 0; i < 3; i++) wheel[i] = i < levels ? addWheel() : null;
        wheel[0].setAdapter(new ArrayWheelAdapter<>(options1));
        wheel[0].setOnItemSelectedListener(index -> fill(1));
        if (wheel[1] != null) wheel[1].setOnItemSelectedListener(index -> fill(2));
        fill(1);
    }

    private List<T> listFor(int level) {
        int i1 = wheel[0].getCurrentItem();
        if (level == 1) return options2 != null && i1 < options2.size() ? options2.get(i1) : new ArrayList<>();
        int i2 = wheel[1].getCurrentItem();
        List<List<T>> second = options3 != null && i1 < options3.size() ? options3.get(i1) : null;
        return second != null && i2 < second.size() ? second.get(i2) : new ArrayList<>();
    }

    private void fill(int level) {
        for (int l = level; l < 3; l++) {
            if (wheel[l] != null) wheel[l].setAdapter(new ArrayWheelAdapter<>(listFor(l)));
        }
    }

    @Override
    public void returnData() {
        if (options.optionsSelectListener == null || options1 == null || options1.isEmpty()) return;
        options.optionsSelectListener.onOptionsSelect(wheel[0].getCurrentItem(),
                wheel[1] == null ? 0 : wheel[1].getCurrentItem(),
                wheel[2] == null ? 0 : wheel[2].getCurrentItem(), submit);
    }
}
