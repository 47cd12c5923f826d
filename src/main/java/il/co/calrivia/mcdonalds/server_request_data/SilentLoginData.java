/*
 * Carries the user ID, login type and silent-login token as strings, filled in through the nested
 * Builder and read back through getters. The fields are package-private, so classes in the same
 * package can still change them after construction.
 */
package il.co.calrivia.mcdonalds.server_request_data;

public class SilentLoginData {
    String userID;
    String loginType;
    String silentLoginToken;

    public String getUserID() {
        return userID;
    }

    public String getSilentLoginToken() {
        return silentLoginToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public SilentLoginData(Builder builder) {
        userID = builder.userID;
        loginType = builder.loginType;
        silentLoginToken = builder.silentLoginToken;
    }

    /**
     * Chained setters return the builder, and build() copies the current three values into a new
     * object; any value never set stays null.
     */
    public static class  Builder {
        String userID;
        String loginType;
        String silentLoginToken;

        public Builder setUserID(String userID) {
            this.userID = userID; return this;
        }

        public Builder setLoginType(String loginType) {
            this.loginType = loginType; return this;
        }

        public Builder setSilentLoginToken(String silentLoginToken) {
            this.silentLoginToken = silentLoginToken; return this;
        }

        public SilentLoginData build() {
            return new SilentLoginData(this);
        }
    }

}
