/*
 * Drives sign-in from a dialog with email and password fields and reports every outcome to an
 * optional LoginListener. A tap on login sends the credentials, and a non-null reply stores its
 * token in UserSettings. Only then is the profile fetched with that stored token, turned into a
 * ProgressRecord and saved as the current user. Errors from either request, and empty replies, go
 * through showError. Two more buttons hand off without any request: register goes to the listener,
 * and the password reset button opens a web page in the browser.
 */
package app.ui.dialogs;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.UserSettings;

import model.ProgressRecord;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.LoginResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserDevice;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserProfile;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserProfileResponse;

import java.util.ArrayList;
import java.util.Date;

// Logs the user in, stores the token and then loads and stores the user profile.

public class LoginDialog extends BaseDialog {
    private ApiClient api;
    private UserSettings session;
    private View view;
    /**
     * Optional. When it is null, results and errors are silently dropped, because each use is
     * guarded.
     */
    private LoginListener listener;
    
    /**
     * Single route for every error in the dialog, so a new error case only needs to call this.
     */
    private void showError(String error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }
    
    private void loadUserProfile() {
        // Reads the token back from the session, so it must run after setToken; handleLogin calls
        // it only after storing the token.
        api.fetchUserProfile(this.session.getToken(), new ApiCallback() {
            public void onSuccess(Object result) {
                handleProfile((UserProfileResponse) result);
            }

            public void onError(String error) {
                showError(error);
            }
            
            public void handleProfile(UserProfileResponse profile) {
            	// A null response or a null result field leaves the session alone and is
            	// reported as an error.
            	if(profile != null && profile.result != null) {
	            	ProgressRecord user = new ProgressRecord();
	                user.userId = profile.result.id;
	                user.name = profile.result.name;
	                user.email = profile.result.email;
	                
	                user.devices = new ArrayList<>();
	                if(profile.result.devices != null) {
		                for(UserDevice device : profile.result.devices) {
		                	// Each device becomes one "brand model" string; for example, brand "B"
		                	// and model "M" give "B M". A null device list yields an empty list
		                	// rather than null.
		                	user.devices.add(device.brand + " " + device.model);
		                }
	                }
		            // Stamped with the time the profile arrived, not the time the login request
		            // was sent.
		            user.lastLogin = new Date();
	                // Stored before the listener is told, so a listener that reads the session
	                // sees the new user.
	                session.setUser(user);
	                
	                if(listener != null) {
	                	listener.onProfileLoaded(user);
	                }
            	} else {
            		// Uses the inflated view's resources, so this depends on onCreateView having
            		// set the view field.
            		showError(view.getResources().getString(R.string.generic_error));
            	}
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.api = new ApiClient(requireContext());
        this.session = new UserSettings(requireContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.login_dialog, container, false);
        
        ProgressBar progress = this.view.findViewById(R.id.progress_bar);
        // The client is given this dialog's progress bar for both the login request and the
        // profile request.
        this.api.setProgressBar(progress);
        
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requireDialog().dismiss();
            }
        });

        final TextView emailField = this.view.findViewById(R.id.email_field);
        final TextView passwordField = this.view.findViewById(R.id.password_field);

        final ImageButton loginButton = this.view.findViewById(R.id.login_button);
        // This button only forwards to the listener.
        final ImageButton registerButton = this.view.findViewById(R.id.register_button);
        final ImageButton resetPassword = this.view.findViewById(R.id.forgot_password_button);
        
        loginButton.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                // The fields are read at tap time, so the text as typed at that moment is what
                // gets sent. No input is checked before the request.
                api.login(emailField.getText().toString(), passwordField.getText().toString(), new ApiCallback() {
                    public void onSuccess(Object result) {
                        handleLogin((LoginResponse) result);
                    }

                    public void onError(String error) {
                        showError(error);
                    }
                    
                    public void handleLogin(LoginResponse login) {
                        if (login != null) {
                            // Any non-null reply counts as success here, whatever its token holds.
                            session.setToken(login.token);

                            loadUserProfile();
                        } else {
                            // This branch only runs when login is null, for an empty reply.
                            showError(view.getResources().getString(R.string.generic_error));
                        }
                    }
                });
            }
        });
        
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(listener == null) return;
                listener.onRegister();
            }
        });
        
        resetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.example/password/reset"));
                startActivity(browserIntent);
            }
        });
        
        return this.view;
    }
    
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
    
    /**
     * Callbacks the host implements: a profile that has been loaded and stored, a register
     * request, or an error message ready to show.
     */
    public interface LoginListener {
        public void onProfileLoaded(ProgressRecord profile);
        public void onRegister();
        public void onError(String message);
    }
}
