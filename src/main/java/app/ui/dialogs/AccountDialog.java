/*
 * Shows the signed-in user's stored account details in a dialog: email, name, a device count and
 * one icon per owned book. Everything is read from the local UserSettings when the view is built,
 * and no request is sent here; the ApiClient is only handed the progress bar. The hosting activity
 * must be a MainActivity, and its checkSession runs before the stored user is read.
 */
package app.ui.dialogs;

import app.api.ApiClient;
import app.api.UserSettings;

import model.ProgressRecord;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavel.siol.MainActivity;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;

public class AccountDialog extends BaseDialog {
    /**
     * Local store that the profile and book list are read from. It is created in onCreate, so it
     * exists before onCreateView runs.
     */
    private UserSettings session;
    private ApiClient api;
    private View view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.session = new UserSettings(requireContext());
        this.api = new ApiClient(requireContext());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.account_dialog, container, false);
        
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
        final TextView deviceField = this.view.findViewById(R.id.device_count_text);
        
        ((MainActivity) getActivity()).checkSession();
        
        // Read after the checkSession call above, so the displayed values come from whatever that
        // call leaves in the store.
        ProgressRecord profile = this.session.getUser();
        
        emailField.setText(profile.email);
        nameField.setText(profile.name);
        // Example: a record with two stored devices gives the text "2 of 3 devices".
        deviceField.setText(profile.devices.size() + " of 3 devices");
        
        // A null array leaves all three icons in their layout state. Books that are not owned, and
        // book ids other than 2, 3 and 4, are skipped. Icons are only ever made visible here,
        // never hidden.
        BookItem[] books = session.getBooks();
        final ImageView book2 = this.view.findViewById(R.id.book2_image);
        final ImageView book3 = this.view.findViewById(R.id.book3_image);
        final ImageView book4 = this.view.findViewById(R.id.book4_image);
        
        // Show the icon of each owned book
        if(books != null) {
	        for(BookItem book : books) {
	            if(book.owned) {
	                switch (book.id) {
	                    case 2:
	                        book2.setVisibility(View.VISIBLE);
	                        break;
	                    case 3:
	                        book3.setVisibility(View.VISIBLE);
	                        break;
	                    case 4:
	                        book4.setVisibility(View.VISIBLE);
	                        break;
	                }
	            }
	        }
        }
        
        return this.view;
    }
}
