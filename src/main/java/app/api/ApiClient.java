/*
 * Wraps the app's web API in Volley string requests. Each request method builds its URL from the
 * base URL, shows the optional progress bar, queues a request, then hides the bar and reports to
 * the ApiCallback. Replies are parsed with Gson into response types, except in register, which
 * uses org.json. Authorised calls send the token as a Bearer header. When fetchBooks,
 * fetchUserProfile or redeemPurchase get a token back, it is stored through UserSettings and the
 * same call is sent again with it.
 */
package app.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BaseResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BooksResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.LoginResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.RedeemResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserProfileResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Volley queue is kept per client and every request method adds to it, so listeners are called
 * back on the main thread.
 */
public class ApiClient {
    private String baseUrl;
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Optional: it stays null until setProgressBar is called, and visibility changes are skipped
     * while it is null.
     */
    private ProgressBar progressBar;
    /**
     * Token store, written whenever a reply carries a new token.
     */
    private UserSettings settings;
    private Gson gson;

    public ApiClient(Context context) {
        // Every endpoint path is appended to this value, so a base URL ending in a slash would
        // produce a double slash in each request.
        baseUrl = System.getProperty("siol.api.url", "https://learning.example");
        this.context = context;
        this.settings = new UserSettings(context);

        requestQueue = Volley.newRequestQueue(context);

        gson = new Gson();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and does nothing when no bar is
     * attached.
     */
    private void setProgressVisibility(int value){
        if(progressBar != null){
            progressBar.setVisibility(value);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Persists a refreshed token so that later UserSettings.getToken calls return it.
     */
    private void saveToken(String token) {
        this.settings.setToken(token);
    }

    /**
     * Sends an authorised GET for the book list. The callback is called when this request, or the
     * repeat it starts, finishes.
     */
    public void fetchBooks(String token, ApiCallback callback) {
        final String url = baseUrl + "/api/books";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (GET) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final BooksResponse data = gson.fromJson(response, BooksResponse.class);

                        // An empty body gives no response, which counts as a failure. A token in
                        // the reply means the request is repeated. If the server keeps returning a
                        // token, the request keeps repeating without limit.
                        if(data == null){
                            callback.onError(context.getResources().getString(R.string.generic_error));
                        }
                        else if(data.token != null){
                            saveToken(data.token);
                            fetchBooks(data.token, callback);
                        }
                        else {
                            // Only reached when the reply has no token, so an error field is
                            // reported only for token-free replies.
                            if(data.error != null){
                                callback.onError(data.error);
                            } else{
                                // The Object handed on here is the parsed BooksResponse itself.
                                callback.onSuccess(data);
                            }
                        }


                        setProgressVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the URL is logged; the error text reaches the callback through
                // VolleyError.toString.
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);
                callback.onError(error.toString());
            }
        }){
            // Volley asks for headers when it sends the request, so the token parameter captured
            // here is used, and a repeat passes in the new one.
            @Override
            public Map getHeaders() {
                final Map headers = new HashMap();
                String authString = "Bearer " + token;
                headers.put("Authorization", authString);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Mirrors fetchBooks for the user's profile, but the null checks are folded into each
     * condition instead of a separate empty-body branch.
     */
    public void fetchUserProfile(String token, ApiCallback callback) {
        final String url = baseUrl + "/api/user/me";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (GET) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final UserProfileResponse data = gson.fromJson(response, UserProfileResponse.class);
                        // An empty body hands on a null response, which the callers check.
                        if(data != null && data.token != null){
                            saveToken(data.token);
                            fetchUserProfile(data.token, callback);
                        }
                        else {
                            if(data != null && data.error != null){
                                callback.onError(data.error);
                            } else{
                                // Receives either a UserProfileResponse or null.
                                callback.onSuccess(data);
                            }
                        }

                        setProgressVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);
                callback.onError(error.toString());
            }
        }){
            @Override
            public Map getHeaders() {
                final Map headers = new HashMap();
                String authString = "Bearer " + token;
                headers.put("Authorization", authString);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the credentials plus device details as form fields. Unlike the fetch methods, it sends
     * no token and stores none from the reply. Any successful reply goes to onSuccess as a
     * LoginResponse, or as null for an empty body, so the caller must inspect it.
     */
    public void login(final String email, final String password, final ApiCallback callback) {
        final String url = baseUrl + "/api/authenticate";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (POST) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //正確只要能轉成物件就回傳
                        final LoginResponse data = gson.fromJson(response, LoginResponse.class);
                        setProgressVisibility(View.GONE);

                        callback.onSuccess(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);

                // Starts from the localised generic message, so the callback gets text even when
                // the server sends none.
                String errorMsg = context.getResources().getString(R.string.generic_error);
                if(error.networkResponse != null){
                    if(error.networkResponse.data != null){
                        // The error body is decoded with the platform default charset.
                        String json = new String(error.networkResponse.data);
                        // A BaseResponse JSON body with a message replaces the generic text; an
                        // empty body, another body or one without a message keeps it.
                        try {
                            final BaseResponse data = gson.fromJson(json, BaseResponse.class);
                            if(data != null && data.message != null){
                                errorMsg = data.message;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

                callback.onError(errorMsg);
            }
        }){

            // Volley encodes these values as the POST form body. uuid is the device's
            // Settings.Secure ANDROID_ID, the same value logout sends.
            @Override
            protected Map getParams()
            {
                Map  params = new HashMap();
                params.put("email", email);
                params.put("password", password);
                params.put("uuid", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                params.put("brand", android.os.Build.BRAND);
                params.put("os", "android");
                params.put("model", android.os.Build.MODEL);
                return params;
            }

        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the device id together with the Bearer token. A successful reply, parsed as a
     * LoginResponse, goes to onSuccess; a failure reports the VolleyError text.
     */
    public void logout(final String token, final ApiCallback callback) {
        final String url = baseUrl + "/api/user/logout";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (POST) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //正確只要能轉成物件就回傳
                        final LoginResponse data = gson.fromJson(response, LoginResponse.class);
                        setProgressVisibility(View.GONE);

                        callback.onSuccess(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);
                callback.onError(error.toString());
            }
        }){
            @Override
            public Map getHeaders() {
                final Map headers = new HashMap();
                String authString = "Bearer " + token;
                headers.put("Authorization", authString);
                return headers;
            }

            @Override
            protected Map getParams()
            {
                Map  params = new HashMap();
                params.put("uuid", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Redeems a serial number and password with the token. As in fetchUserProfile, a returned
     * token is saved and the purchase is posted again with it.
     */
    public void redeemPurchase(final String token, final String sn, final String password, final ApiCallback callback) {
        final String url = baseUrl + "/api/purchase";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (POST) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final RedeemResponse data = gson.fromJson(response, RedeemResponse.class);

                        // An empty body hands on a null response, which the caller checks.
                        if(data != null && data.token != null){
                            saveToken(data.token);
                            // sn and password are captured final parameters, so the repeat posts
                            // the same values.
                            redeemPurchase(data.token, sn, password, callback);
                        }
                        else {
                            if(data != null && data.error != null){
                                callback.onError(data.error);
                            } else{
                                callback.onSuccess(data);
                            }
                        }

                        setProgressVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);
                callback.onError(error.toString());
            }
        }) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("sn", sn);
                params.put("password", password);
                return params;
            }

            @Override
            public Map getHeaders() {
                final Map headers = new HashMap();
                String authString = "Bearer " + token;
                headers.put("Authorization", authString);
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Registers an account by posting email, password and name, with no token header.
     */
    public void register(final String email, final String password, final String name, final ApiCallback callback) {
        final String url = baseUrl + "/api/register";

        setProgressVisibility(View.VISIBLE);

        // Request a string response (POST) from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsed with org.json rather than Gson. Empty or malformed text leaves
                        // data null, and onSuccess still fires, with null.
                        JSONObject data;
                        try {
                            data = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            data = null;
                        }

                        setProgressVisibility(View.GONE);

                        callback.onSuccess(data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetRequest", url);
                setProgressVisibility(View.GONE);
                callback.onError(error.toString());
            }
        }){

            @Override
            protected Map getParams()
            {
                Map  params = new HashMap();
                params.put("email", email);
                params.put("password", password);
                params.put("name", name);
                return params;
            }

        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
}
