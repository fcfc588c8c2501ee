// Stand-in for Android-PickerView (not served): the settings a picker builder collects.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String submitText = "确定";
    public String cancelText = "取消";
    public int submitColor = Color.parseColor("#057DFF");
    public int cancelColor = Color.parseColor("#057DFF");
    public float lineSpacingMultiplier = 1.6f;
    public boolean cyclic;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar startDate;
    public Calendar endDate;

    /**
     * The library's constructor takes a picker type number and gets the context set later; here
     * the context is passed in.
     */
    PickerOptions(Context context) {
        this.context = context;
    }
}
