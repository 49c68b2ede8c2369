/*
 * Plain bean filled by field name from the login response; the nesting data, then user, follows
 * the shape of the response.
 */
package cn.net.lorrevex.passenger.wxapi;

/**
 * The gateway's answer to a WeChat login: data.user holds the session.
 */
public class WXLoginData {
    private DataBean data;

    /**
     * Returns null when the response has no data object, so a caller must check each level before
     * reading user fields.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    public static class UserBean {
        private String authToken;
        /**
         * When the response leaves out id, it stays at Java's default 0, which a caller can't tell
         * apart from an id of 0.
         */
        private long id;
        private String userName;

        public String getAuthToken() {
            return authToken;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
