/*
 * Holds the identity details of one login: its type, user ID, email, Facebook and Google IDs, and
 * a Facebook access token. An instance is built either empty and then filled through setters, or
 * through the nested Builder. attemptAesEncryption replaces only email and userID, in place, with
 * the AES output of BaseEncryption's shared instance; the other fields stay as plain values.
 * Calling it twice encrypts the already encrypted values again, so call it once per instance.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;

public class SilentLoginCacheData {


    private String loginType;
    private String userID;
    private String email;

    private String facebookId;
    private String googleId;

    private String facebookAccessToken;

    public SilentLoginCacheData() {
    }

    public String getUserID() {
        return userID;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /**
     * Copies every builder field, so any field never set on the builder stays null here.
     */
    public SilentLoginCacheData(Builder builder) {
        userID = builder.userID;
        email = builder.email;
        loginType = builder.loginType;
        googleId = builder.googleId;
        facebookId = builder.facebookId;
        facebookAccessToken = builder.facebookAccessToken;

    }

    /**
     * Null fields are skipped. Email is encrypted before userID, so if encrypting userID throws,
     * email has already been replaced while userID still holds its original value.
     */
    public void attemptAesEncryption() throws Exception {

        try {
            if (email != null) {
                email = BaseEncryption.getInstance().encryptAesString(email);
            }
            if (userID != null) {
                userID = BaseEncryption.getInstance().encryptAesString(userID);
            }
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Each setter returns the same builder, so calls can be chained. build() reads the values held
     * at that moment, so one builder can produce several objects.
     */
    public static class Builder {

        private String userID;
        private String email;

        private String loginType;

        private String facebookId;
        private String googleId;

        private String facebookAccessToken;

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setLoginType(String loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setGoogleId(String googleId) {
            this.googleId = googleId;
            return this;
        }

        public Builder setFacebookId(String facebookId) {
            this.facebookId = facebookId;
            return this;
        }

        public Builder setFacebookAccessToken(String facebookAccessToken) {
            this.facebookAccessToken = facebookAccessToken;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public SilentLoginCacheData build() {
            return new SilentLoginCacheData(this);
        }
    }

}
