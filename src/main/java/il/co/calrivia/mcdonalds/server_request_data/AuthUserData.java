/*
 * Holds the values a sign-in or registration call needs: an application handle, a completion
 * listener, contact and name details, identifiers and tokens for several sign-in providers,
 * consent values, a numeric login type and device identifiers. Values are gathered through the
 * nested Builder's chained setters and copied into the outer object by its constructor when
 * build() is called. The outer class offers only getters, so its fields can't be reassigned
 * through this class once built. A field whose setter was never called stays null, or 0 for the
 * login type.
 */
package il.co.calrivia.mcdonalds.server_request_data;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

public class AuthUserData {

    //region Members

    private BaseApplication app;
    /**
     * Only stored and handed back by its getter; nothing in this class ever calls the listener.
     */
    private OnServerRequestDoneListener serverRequestDoneListener;
    private String email;
    private String cellphone;
    private String firstName;
    private String lastName;
    private String identityToken;
    private String appleId;
    private String googleId;
    private String googleIdentityToken;
    private String googleServerAuthCode;
    /**
     * Terms and newsletter are kept as strings rather than booleans, so whatever text form the
     * caller passes is carried through unchanged.
     */
    private String terms;
    private String newsletter;
    private String facebookId;
    private String facebookAccessToken;
    /**
     * A primitive int, so an unset login type reads as 0 rather than null and can't be told apart
     * from an explicit setLoginType(0).
     */
    private int loginType;
    private String token;
    private String code;
    private String deviceToken;
    private String udid;
    private String approvedContinuation;

    //endregion

    //region Getters

    public BaseApplication getApp() {
        return app;
    }

    public OnServerRequestDoneListener getServerRequestDoneListener() {
        return serverRequestDoneListener;
    }

    public String getEmail() {
        return email;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIdentityToken() {
        return identityToken;
    }

    public String getAppleId() {
        return appleId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getGoogleIdentityToken() {
        return googleIdentityToken;
    }

    public String getNewsletter() {
        return newsletter;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public String getUdid() {
        return udid;
    }

    public String getTerms() {
        return terms;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getGoogleServerAuthCode() {
        return googleServerAuthCode;
    }

    public String getApprovedContinuation() {
        return approvedContinuation;
    }

    //endregion

    //region CTOR

    public AuthUserData(Builder builder) {
        // Copies all 21 builder fields one to one. A new field needs a builder field, a setter, a
        // line here and a getter, or it will always read as null.
        this.app = builder.app;
        this.serverRequestDoneListener = builder.serverRequestDoneListener;
        this.loginType = builder.loginType;
        this.email = builder.email;
        this.cellphone = builder.cellphone;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.identityToken = builder.identityToken;
        this.appleId = builder.appleId;
        this.googleId = builder.googleId;
        this.googleIdentityToken = builder.googleIdentityToken;
        this.googleServerAuthCode = builder.googleServerAuthCode;
        this.terms = builder.terms;
        this.newsletter = builder.newsletter;
        this.facebookId = builder.facebookId;
        this.facebookAccessToken = builder.facebookAccessToken;
        this.token = builder.token;
        this.code = builder.code;
        this.deviceToken = builder.deviceToken;
        this.udid = builder.udid;
        this.approvedContinuation = builder.approvedContinuation;
    }

    //endregion

    //region Builder

    public static class Builder {
        /**
         * Mirrors the outer class's fields and starts at null or 0. Setters may be called in any
         * order and any number of times; the last call for a field wins.
         */
        private BaseApplication app;
        private OnServerRequestDoneListener serverRequestDoneListener;
        private String email;
        private String cellphone;
        private String firstName;
        private String lastName;
        private String identityToken;
        private String appleId;
        private String googleId;
        private String googleIdentityToken;
        private String googleServerAuthCode;
        private String terms;
        private String newsletter;
        private String facebookId;
        private String facebookAccessToken;
        private int loginType;
        private String token;
        private String code;
        private String deviceToken;
        private String udid;
        private String approvedContinuation;

        /**
         * Takes nothing up front, so build() succeeds even when no setter has been called.
         */
        public Builder() {

        }

        /**
         * Each setter stores its value and returns this same builder so calls can be chained, e.g.
         * new Builder().setEmail(e).setLoginType(2).build().
         */
        public Builder setApp(BaseApplication app) {
            this.app = app;
            return this;
        }

        public Builder setServerRequestDoneListener(OnServerRequestDoneListener serverRequestDoneListener) {
            this.serverRequestDoneListener = serverRequestDoneListener;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setCellphone(String cellphone) {
            this.cellphone = cellphone;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setIdentityToken(String identityToken) {
            this.identityToken = identityToken;
            return this;
        }

        public Builder setFacebookAccessToken(String facebookAccessToken) {
            this.facebookAccessToken = facebookAccessToken;
            return this;
        }

        public Builder setFacebookId(String facebookId) {
            this.facebookId = facebookId;
            return this;
        }

        public Builder setAppleId(String appleId) {
            this.appleId = appleId;
            return this;
        }

        public Builder setGoogleId(String googleId) {
            this.googleId = googleId;
            return this;
        }

        public Builder setGoogleIdentityToken(String googleIdentityToken) {
            this.googleIdentityToken = googleIdentityToken;
            return this;
        }

        public Builder setGoogleServerAuthCode(String googleServerAuthCode) {
            this.googleServerAuthCode = googleServerAuthCode;
            return this;
        }

        public Builder setTerms(String terms) {
            this.terms = terms;
            return this;
        }

        public Builder setNewsletter(String newsletter) {
            this.newsletter = newsletter;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setApprovedContinuation(String approvedContinuation) {
            this.approvedContinuation = approvedContinuation;
            return this;
        }

        /**
         * Each call creates a new AuthUserData from the builder's current values. The builder
         * stays usable, so setting a field and calling build() again gives a second object while
         * the first keeps its earlier values, with the string references shared between them.
         */
        public AuthUserData build() {
            return new AuthUserData(this);
        }
    }

    //endregion
}
