/*
 * Collects email, name, password and a confirmation, checks them locally, then submits a
 * registration through ApiClient and reports the outcome to an optional PasswordListener. The
 * checks run in a fixed order and stop at the first failure, each giving the same invalid-input
 * message. A reply counts as success only when its JSON holds a true "result". Every other outcome
 * ends in onError, with the server's "message" when one was read and a generic failure text
 * otherwise.
 */
package app.ui.dialogs;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.UserSettings;

import com.dorlavel.siol.R;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordDialog extends BaseDialog {
    private ApiClient api;
    private UserSettings session;
    /**
     * Optional. With no listener, every outcome, success included, is dropped.
     */
    private PasswordListener listener;
    private View view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.api = new ApiClient(requireContext());
        this.session = new UserSettings(requireContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.register_dialog, container, false);
        
        ProgressBar progress = this.view.findViewById(R.id.progress_bar);
        this.api.setProgressBar(progress);
        
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requireDialog().dismiss();
            }
        });
        
        final TextView emailField = this.view.findViewById(R.id.email_field);
        final TextView nameField = this.view.findViewById(R.id.name_field);
        final TextView passwordField = this.view.findViewById(R.id.password_field);
        final TextView repasswordField = this.view.findViewById(R.id.confirm_password_field);
        
        final ImageButton registerButton = this.view.findViewById(R.id.register_button);
        
        registerButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                // Empty means exactly zero characters, so a field holding only spaces passes.
                if(emailField.getText().toString().equals("")) {
                    String message = getResources().getString(R.string.register_invalid_input);
                    if(listener != null) {
	                    listener.onError(message);
                    }
                }
                else if(nameField.getText().toString().equals("")) {
                    String message = getResources().getString(R.string.register_invalid_input);
                    if(listener != null) {
	                    listener.onError(message);
                    }
                }
                else if(passwordField.getText().toString().equals("")) {
                    String message = getResources().getString(R.string.register_invalid_input);
                    if(listener != null) {
	                    listener.onError(message);
                    }
                }
                else if(repasswordField.getText().toString().equals(passwordField.getText().toString()) == false) {
                    String message = getResources().getString(R.string.register_invalid_input);
                    if(listener != null) {
                        listener.onError(message);
                    }
                }
                else {
			        // Arguments go as email, password, name, which is not the order in which the
			        // fields are declared.
			        api.register(emailField.getText().toString(), passwordField.getText().toString(), nameField.getText().toString(), new ApiCallback() {
			            public void onSuccess(Object result) {
			                handleResponse((JSONObject) result);
			            }
			
			            public void onError(String error) {
			                // Error message
			                String message = view.getResources().getString(R.string.register_failed);
			                if(listener != null) {
			                    listener.onError(message);
			                }
			            }
			            
			            public void handleResponse(JSONObject response) {
			                // Defaults that stand when a key cannot be read: not successful, and
			                // no message.
			                Boolean result = false;
			                String message = null;
			                // A body that is not JSON arrives as null and is read as an empty object.
			                if(response == null) {
			                    response = new JSONObject();
			                }
			                    
			                try {
			                    // getBoolean runs first, so when "result" is missing the exception
			                    // skips the "message" read too. For example, {"message":"x"} ends
			                    // with result false and message null. With only {"result":true},
			                    // result is true and message stays null, which still counts as
			                    // success.
			                    result = response.getBoolean("result");
			                    message = response.getString("message");
			                } catch (JSONException ex1) {
			                    ex1.printStackTrace();
			                }

			                if(listener != null) {
			                    // result is never null here: it starts as false, and getBoolean
			                    // returns a primitive.
			                    if(result) {
			                        listener.onSuccess();
			                    }
			                    else {
			                        // Without a "message" field from the server, the generic
			                        // registration failure is shown.
			                        listener.onError(message != null ? message : view.getResources().getString(R.string.register_failed));
			                    }
			                }
			            }
			        });
                }
            }
        });
        
        return this.view;
    }
    
    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }
    
    public interface PasswordListener {
        public void onSuccess();
        public void onError(String message);
    }
}
