/*
 * Asks the user to confirm a message passed through the fragment arguments, and reports the choice
 * to an optional ConfirmListener. OK calls onConfirm and then dismisses, while the close and
 * cancel buttons only dismiss. Every dismissal reaches onDismiss, whichever button caused it, and
 * onDismiss calls onCancel. So after OK a listener receives onConfirm followed by onCancel.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlavel.siol.R;

public class ConfirmDialog extends BaseDialog {

    private String message;
    private View rootView;
    private ConfirmListener listener;

    private final static String ARG_Msg = "ARG_Msg";

    public ConfirmDialog() {
    }

    /**
     * The message goes into the arguments bundle so that onCreate can read it back if the
     * framework recreates the fragment.
     */
    public static ConfirmDialog newInstance(String msg) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Msg, msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.message = getArguments().getString(ARG_Msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_confirm, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Display Confirm Message
        TextView msgLabel = rootView.findViewById(R.id.message_text);
        msgLabel.setText(message);

        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        ImageButton okButton = rootView.findViewById(R.id.ok_button);
        ImageButton cancelButton = rootView.findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, OK simply dismisses.
                if (listener != null) {
                    listener.onConfirm();
                }
                getDialog().dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached when the dialog is dismissed by the back key, not only by the buttons.
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Stored only in a field, not in the arguments, so a recreated instance has no listener until
     * this is called again.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }
}
