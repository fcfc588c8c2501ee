// Stand-in for Android-PickerView (not served): a bottom dialog with cancel and submit over a row
// of wheels; submit hands the wheels' values to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final LinearLayout wheels;
    protected final TextView submit;
    protected final TextView cancel;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        cancel = button(context, options.cancelText, options.cancelColor);
        submit = button(context, options.submitText, options.submitColor);
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(cancel);
        bar.addView(new TextView(context), fill);
        bar.addView(submit);
        root.addView(bar);
        wheels = new LinearLayout(context);
        root.addView(wheels);
        // The picker always opens in a Dialog pinned to the bottom of the screen here, while the
        // library by default lays its view over the activity's own content and uses a dialog only
        // when asked to.
        dialog = new Dialog(context);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16f);
        view.setPadding(40, 30, 40, 30);
        return view;
    }

    protected WheelView addWheel() {
        WheelView wheel = new WheelView(options.context);
        wheel.setCyclic(options.cyclic);
        wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Hands the current values to the listener, as the submit button does. */
    public abstract void returnData();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
