/*
 * Carries the name, email and password between the sign-up screens as a Serializable Intent extra
 * under SIGNUP_MODAL_DATA.
 */
package model;

import java.io.Serializable;

public class SignupRequestModal implements Serializable{

    /**
     * Stays empty until the screen that asks for it sets it: the name on the welcome screen, then
     * the email and password in step one.
     */
    private String userName = "";
    private String userEmail = "";
    private String userPassword = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
