/*
 * Plain field holders that Gson fills from the learning API's JSON replies. Every reply type
 * extends BaseResponse, so token, error and message are read the same way whatever the result.
 * Keys missing from a reply leave fields null, zero or false.
 */
package com.dorlavel.siol.dataobjects;

/**
 * Replies of the learning API, read with Gson.
 */
public class WebAPIResponse {

    public static class BaseResponse {
        public String token;
        public String error;
        public String message;
    }

    public static class BookItem {
        public int id;
        public String title;
        public boolean owned;
    }

    public static class BooksResponse extends BaseResponse {
        public BookItem[] result;
    }

    public static class LoginResponse extends BaseResponse {
    }

    public static class UserDevice {
        public String brand;
        public String model;
    }

    public static class UserProfile {
        public int id;
        public String name;
        public String email;
        public UserDevice[] devices;
    }

    public static class UserProfileResponse extends BaseResponse {
        public UserProfile result;
    }

    public static class RedeemResponse extends BaseResponse {
        public String code;
    }
}
