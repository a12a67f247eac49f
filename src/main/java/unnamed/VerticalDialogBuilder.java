/*
 * Wraps one Dialog whose content comes from a fixed layout. Each setter finds a view there by id
 * and sets its colour, image, text or click handling, and show displays the result. The content is
 * set in the constructor, so the setters can run in any order before show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tordatia.splitscreen.R;

/**
 * A dialog with a coloured top holding the icon, the title and the message, and its two buttons
 * one under the other. Either button closes the dialog before its listener runs.
 */
public class VerticalDialogBuilder {

    /**
     * VERTICAL is the only value.
     */
    public enum Orientation {
        VERTICAL
    }

    private final Dialog dialog;

    public VerticalDialogBuilder(Context context, Orientation orientation) {
        dialog = new Dialog(context);
        // Android requires window features to be requested before content is added, so this call
        // must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vertical_dialog);
    }

    public void setTopColorRes(int colorRes) {
        dialog.findViewById(R.id.llDialogTop).setBackgroundResource(colorRes);
    }

    public void setButtonsColorRes(int colorRes) {
        dialog.findViewById(R.id.btnDialogPositive).setBackgroundResource(colorRes);
        dialog.findViewById(R.id.btnDialogNegative).setBackgroundResource(colorRes);
    }

    public void setIcon(int iconRes) {
        ((ImageView) dialog.findViewById(R.id.ivDialogIcon)).setImageResource(iconRes);
    }

    public void setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(title);
    }

    public void setMessage(int messageRes) {
        ((TextView) dialog.findViewById(R.id.tvDialogMessage)).setText(messageRes);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(R.id.btnDialogPositive, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(R.id.btnDialogNegative, text, listener);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Wraps the caller's listener so that every button press goes through the dismiss below.
     */
    private void setButton(int buttonId, String text, final View.OnClickListener listener) {
        TextView button = dialog.findViewById(buttonId);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closed when
                // the listener acts; the consent tests check this after a click. A null listener
                // would throw here.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }
}
