/*
 * A Dialog that keeps its title, content, confirm text and cancel-button flag in fields, so the
 * fluent setters can be called before show(). Each setter stores its value and touches the view
 * only after onCreate has found it, and onCreate then replays all four stored values. onCreate
 * also picks the type word and colour from alertType, and uses them for the banner background and
 * the confirm text colour.
 */
package com.dordedor.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordedor.R;

/**
 * A message dialog whose type (1 error, 2 success, 3 warning) is shown as a coloured word above
 * the title and content. Confirm runs the listener, or dismisses when none is set.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private final int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private boolean showCancel;
    private OnSweetClickListener confirmClickListener;

    private TextView txtSweetTitle, txtSweetContent;
    private Button btnSweetConfirm, btnSweetCancel;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, because the platform
        // throws once the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sweet_alert);

        TextView txtSweetType = findViewById(R.id.txtSweetType);
        txtSweetTitle = findViewById(R.id.txtSweetTitle);
        txtSweetContent = findViewById(R.id.txtSweetContent);
        btnSweetConfirm = findViewById(R.id.btnSweetConfirm);
        btnSweetCancel = findViewById(R.id.btnSweetCancel);
        btnSweetConfirm.setOnClickListener(this);
        btnSweetCancel.setOnClickListener(this);

        int word, color;
        // Any value other than 1 or 2, for example 0 or 3, falls to the warning word and the
        // accent colour.
        switch (alertType) {
            case 1:
                word = R.string.wdg_sweet_error;
                color = R.color.error;
                break;
            case 2:
                word = R.string.wdg_sweet_success;
                color = R.color.green;
                break;
            default:
                word = R.string.wdg_sweet_warning;
                color = R.color.colorAccent;
        }
        txtSweetType.setText(word);
        txtSweetType.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        btnSweetConfirm.setTextColor(ContextCompat.getColor(getContext(), color));

        // Replays values set before show(). On a first show the views were still null, so those
        // earlier setter calls only stored their values.
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        showCancelButton(showCancel);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (txtSweetTitle != null) {
            txtSweetTitle.setText(text);
            // Null or empty text hides the view, so the layout closes up instead of leaving a
            // blank line.
            txtSweetTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (txtSweetContent != null) {
            txtSweetContent.setText(text);
            txtSweetContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (btnSweetConfirm != null) {
            // Null or empty confirm text falls back to the ok string resource.
            if (TextUtils.isEmpty(text)) {
                btnSweetConfirm.setText(R.string.ok);
            } else {
                btnSweetConfirm.setText(text);
            }
        }
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        if (btnSweetCancel != null) {
            btnSweetCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A confirm listener replaces the default dismiss, so the listener has to close the dialog
        // itself if it should go away. The only other registered view is the cancel button, which
        // calls cancel() and so also fires any cancel listener.
        if (v.getId() == R.id.btnSweetConfirm && confirmClickListener != null) {
            confirmClickListener.onClick(this);
        } else if (v.getId() == R.id.btnSweetConfirm) {
            dismiss();
        } else {
            cancel();
        }
    }
}
