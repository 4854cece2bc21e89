/*
 * Builds small message dialogs entirely in code. Each public method first makes an untitled
 * Dialog, then its buttons, which need that dialog as their tag. It then hands the button view to
 * show(), which stacks the message, a 1 px rule and the buttons on a white rounded card, sizes the
 * window and shows it. A button has no closing behaviour of its own: it only runs the listener
 * passed in, so the listener decides whether the dialog closes.
 */
package com.obsarix.bdcodehelper.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialogs built in code. Every button carries the dialog as its tag, so a listener can
 * close it with {@code ((Dialog) v.getTag()).dismiss()}.
 */
public class DialogUtils {

    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    /**
     * A message with two buttons side by side; leftListener belongs to leftText, rightListener to
     * rightText.
     */
    public static Dialog showYesNoDialog(Context context, String msg, String leftText, String rightText,
                                         View.OnClickListener leftListener, View.OnClickListener rightListener,
                                         boolean cancelable) {
        Dialog dialog = createDialog(context, cancelable);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 makes the two buttons share equally what the 1 px divider leaves
        // of the row.
        buttons.addView(createButton(context, dialog, leftText, leftListener),
                new LinearLayout.LayoutParams(0, DisplayUtils.dp2px(context, 46), 1));
        View divider = new View(context);
        divider.setBackgroundColor(DIVIDER_COLOR);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(createButton(context, dialog, rightText, rightListener),
                new LinearLayout.LayoutParams(0, DisplayUtils.dp2px(context, 46), 1));
        // Returned already showing, so the caller can dismiss it later.
        show(context, dialog, msg, buttons);
        return dialog;
    }

    /**
     * A message with one button.
     */
    public static Dialog showSingleDialog(Context context, String msg, String buttonText,
                                          View.OnClickListener listener, boolean cancelable) {
        Dialog dialog = createDialog(context, cancelable);
        View button = createButton(context, dialog, buttonText, listener);
        // The single button fills the width; show() adds it without new params, so these are the
        // ones kept.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(context, 46)));
        show(context, dialog, msg, button);
        return dialog;
    }

    private static Dialog createDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // One flag governs both the back key and a touch outside the window.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    private static TextView createButton(Context context, Dialog dialog, String text,
                                         View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF2196F3);
        button.setTag(dialog);
        // With a null listener, a tap does nothing.
        button.setOnClickListener(listener);
        return button;
    }

    private static void show(Context context, Dialog dialog, String msg, View buttons) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Rounded 8 dp corners; they only show because show() later makes the window background
        // transparent.
        bg.setCornerRadius(DisplayUtils.dp2px(context, 8));
        root.setBackgroundDrawable(bg);

        TextView message = new TextView(context);
        int padding = DisplayUtils.dp2px(context, 20);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(0xFF333333);
        message.setText(msg);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(DIVIDER_COLOR);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Added without params, so the row gets the vertical LinearLayout's defaults of full width
        // and wrapped height.
        root.addView(buttons);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after setContentView: a fixed width of 280 dp, e.g. 560 px at density 2, with the
        // height following the content.
        window.setLayout(DisplayUtils.dp2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
