/*
 * Shows a message from the fragment arguments with close and OK buttons, both of which only
 * dismiss the dialog. Any dismissal, including by the back key, reaches onDismiss, which calls
 * onDismissed on an optional listener. It sets the same no-title style as BaseDialog again in its
 * own onCreate, and gets sizing and immersive mode from BaseDialog.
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

public class MessageDialog extends BaseDialog {

    private View rootView;
    private String message;
    private MessageDismissListener dismissListener;

    private final static String ARG_Msg = "ARG_Msg";

    public MessageDialog() {
    }

    /**
     * Putting the text in the arguments bundle lets onCreate restore it when the framework
     * recreates the fragment with the empty constructor.
     */
    public static MessageDialog newInstance(String msg) {
        MessageDialog dialog = new MessageDialog();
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
        // The style is applied here, in onCreate, before the dialog builds its view.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_message, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and close act the same; the caller learns of either only through the dismiss
                // listener.
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Kept only in a field, so it is lost if the fragment is recreated and must be set again.
     */
    public void setDismissListener(MessageDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface MessageDismissListener {
        void onDismissed();
    }
}
