/*
 * Confirmation dialog showing a message and up to two buttons, built by create from a context, the
 * message and the button labels. Both buttons route clicks to onClick. The positive button runs
 * the registered DialogClickListener, or cancels if none is set. The negative button always
 * cancels. Either way the dialog is dismissed afterwards.
 */
package com.cmcm.osvideo.player.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.R;

/**
 * 弹框
 */
public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView  messageText;
    private TextView  positiveButton;
    private TextView  negativeButton;
    private DialogClickListener listener = null;

    public ConfirmDialog(final Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.custom_dialog);
        messageText    = (TextView) findViewById(R.id.message_text);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        negativeButton = (TextView) findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * @param message 提示文字
     * @param buttons 确定与取消按钮的文字
     */
    public static ConfirmDialog create(final Context context, final CharSequence message, final CharSequence... buttons) {
        ConfirmDialog cd = new ConfirmDialog(context);
        // The message is always made visible, even when it is null or empty.
        cd.messageText.setVisibility(View.VISIBLE);
        cd.messageText.setText(message);

        // buttons must hold at least two entries, because index 1 is read unconditionally. A null
        // label leaves that button's visibility as the layout defines it.
        if (buttons[0] != null) {
            CharSequence positive = buttons[0];
            cd.positiveButton.setVisibility(View.VISIBLE);
            cd.positiveButton.setText(positive);
        }

        if (buttons[1] != null) {
            CharSequence negative = buttons[1];
            cd.negativeButton.setVisibility(View.VISIBLE);
            cd.negativeButton.setText(negative);
        }
        return cd;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // With a listener set, cancel is skipped, so a cancel listener on the Dialog runs
                // for this button only when no DialogClickListener is registered.
                if (listener != null) {
                    listener.onClick();
                } else {
                    cancel();
                }
                dismiss();
                break;
            case R.id.negative_button:
                // cancel runs before dismiss, so any cancel handling happens before the dialog
                // closes.
                cancel();
                dismiss();
                break;
            default:
                break;
        }
    }

    public final void setListener(final DialogClickListener listener) {
        this.listener = listener;
    }
}
