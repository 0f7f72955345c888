/*
 * Redeems a purchase code with a PIN for the signed-in user and reports the outcome to a
 * RedeemListener. Both fields must be non-empty before redeemPurchase is sent with the stored
 * session token. A reply carrying a code is a success and passes that code on; everything else
 * becomes an error. The listener is called without null checks, so setListener must run before the
 * redeem button can be tapped.
 */
package app.ui.dialogs;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.UserSettings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.RedeemResponse;

public class RedeemDialog extends BaseDialog {
    private ApiClient api;
    private UserSettings session;
    /**
     * Required, not optional: every branch of the click handler calls it directly.
     */
    private RedeemListener listener;
    private View view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.api = new ApiClient(requireContext());
        this.session = new UserSettings(requireContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.redeem_dialog, container, false);
        
        ProgressBar progress = this.view.findViewById(R.id.progress_bar);
        this.api.setProgressBar(progress);
        
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requireDialog().dismiss();
            }
        });
        
        final TextView codeField = this.view.findViewById(R.id.code_field);
        // The PIN is read from the view with the password_field id.
        final TextView pinField = this.view.findViewById(R.id.password_field);
        final ImageButton redeemButton = this.view.findViewById(R.id.redeem_button);
        
        redeemButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
            	// Either empty field gives the same fixed message, and no request is sent.
            	if(codeField.getText().toString().equals("")) {
                    listener.onRedeemError("Redeem Fail!");
            	}
            	else if (pinField.getText().toString().equals("")) {
                    listener.onRedeemError("Redeem Fail!");
            	}
            	else {
		            // The token comes from the session at tap time, so it reflects the most
		            // recently stored login.
		            api.redeemPurchase(session.getToken(), codeField.getText().toString(), pinField.getText().toString(), new ApiCallback() {
		                public void onSuccess(Object result) {
		                    handleResponse((RedeemResponse) result);
		                }
		
		                public void onError(String error) {
		                    // The client's error text is replaced by the fixed message.
		                    listener.onRedeemError("Redeem Fail!");
		                }
		                
		                public void handleResponse(RedeemResponse response) {
		                	if(response != null) {
		                		// A non-null code decides success even if error is also set.
		                		// Otherwise the server's error field is passed on as is, and it
		                		// may itself be null.
		                		if(response.code != null) {
		                			listener.onRedeemSuccess(response.code);
		                		}
		                		else {
		                			listener.onRedeemError(response.error);
		                		}
		                	} 
		                	else {
		                		listener.onRedeemError("Redeem Fail!");
		                	}
		                }
		            });
            	}
            }
        });
        
        return this.view;
    }
    
    public void setListener(RedeemListener listener) {
        this.listener = listener;
    }
    
    public interface RedeemListener {
        public void onRedeemSuccess(String code);
        public void onRedeemError(String message);
    }
}
