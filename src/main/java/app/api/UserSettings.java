/*
 * Stores the session token, the user record and the book list under fixed keys through
 * PrefsHelper, converting objects to and from JSON with Gson. Each accessor builds a new helper
 * from the same preference name and a key read from resources, so no helper is kept between calls.
 */
package app.api;

import android.content.Context;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;

import model.ProgressRecord;

import com.google.gson.Gson;

public class UserSettings {
    /**
     * Every accessor uses this preference name, and each uses one of the three keys below.
     */
    private final String prefName = "UserSetting_v1";
    private final String userKey = "User";
    private final String tokenKey = "Token";
    private final String booksKey = "Books";

    private Context context;
    private Gson gson;

    public UserSettings(Context context){
        this.context = context;
        gson = new Gson();
    }

    public void clear(){
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        helper.clear();
    }


    /**
     * Returns null when no value is stored; otherwise it parses the JSON array written by
     * setBooks.
     */
    public BookItem[] getBooks(){
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        String value = helper.getString(booksKey);
        if(null==value){
            return null;
        }

        return gson.fromJson(value, BookItem[].class);
    }

    public String getToken() {
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        return helper.getString(tokenKey);
    }

    /**
     * Null means no user has been saved, which UnitAdapter treats as user id 0.
     */
    public ProgressRecord getUser() {
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        String value = helper.getString(userKey);
        if(null==value){
            return null;
        }

        return gson.fromJson(value, ProgressRecord.class);
    }


    /**
     * A null array is written as the JSON text for null, which getBooks then parses back to null.
     */
    public void setBooks(BookItem[] value) {
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        helper.putString(booksKey, gson.toJson(value));
    }

    /**
     * ApiClient calls this whenever a reply carries a new token.
     */
    public void setToken(String value) {
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);
        helper.putString(tokenKey, value);
    }

    public void setUser(ProgressRecord value) {
        String prefKey = context.getResources().getString(R.string.prefs_key);
        PrefsHelper helper = new PrefsHelper(context, prefName, prefKey, true);

        helper.putString(userKey, gson.toJson(value));
    }
}
