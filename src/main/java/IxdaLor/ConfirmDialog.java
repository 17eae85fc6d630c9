/*
 * Shows a modal message with confirm and cancel buttons and reports the choice to a
 * ConfirmListener. Text set before the dialog is first shown is copied into the views in onCreate,
 * which only then looks the views up. A tap on confirm leaves closing to the listener, while
 * cancel notifies the listener and then closes the dialog itself.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {


    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView submitView;
    private TextView cancelView;
    private String messageText;
    private String titleText;
    private String cancelText;
    private String submitText;

    private ConfirmListener resultListener;


    public ConfirmDialog(Context context, int themeResId, String message, ConfirmListener listener) {
        super(context, themeResId);
        this.context = context;
        this.messageText = message;
        this.resultListener = listener;
    }

    /**
     * Returns the dialog for chaining. It only takes effect if called before the first show,
     * because onCreate reads the title once, and an empty title keeps the layout's own text.
     */
    public ConfirmDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saisai_dialog_commom);

        // Taps outside the box do not close it, so the buttons are the intended way out.
        setCanceledOnTouchOutside(false);


        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        contentView.setText(messageText);

        if(!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if(!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if(!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if(resultListener != null) {
                    // The dialog stays open here; the listener decides whether to dismiss it.
                    resultListener.onResult(this, true);
                }
                break;
            case R.id.cancel:
                if(resultListener != null) {
                    resultListener.onResult(this, false);
                }
                this.dismiss();
                break;
        }
    }

    public interface ConfirmListener {

        /**
         * Receives the dialog itself so a listener can dismiss it; result is true for confirm and
         * false for cancel.
         */
        void onResult(Dialog dialog, boolean result);

    }

}
