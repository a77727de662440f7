/*
 * TestSupport.logIn reads getData().getUserToken() and stores it in AppConstants.userToken, which
 * AuthenticatedApi then sends as a header.
 */
package com.brirono.xbs.assistant.bean;

/**
 * Login response: {"data": {"userToken": ...}}.
 */
public class LoginRespBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userToken;

        public String getUserToken() {
            return userToken;
        }
    }
}
