/*
 * Login and sign-up reply parsed by Gson: a status flag, a message and the user's session data.
 * The tests find that data stored in Prefs under DATA_MODEL after a successful login or sign-up.
 */
package model;

import java.io.Serializable;

public class DataModel implements Serializable{

    private boolean status;
    private String message = "";
    /**
     * Starts non-null, so a reply that lacks a data field still gives getData an object to read.
     */
    LoginData data = new LoginData();

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoginData getData() {
        return data;
    }

    /**
     * Field names are the JSON keys that Gson fills by name, so renaming one breaks parsing.
     * Fields absent from the JSON keep their defaults.
     */
    public static class LoginData implements Serializable{
        private String token = "";
        private String email = "";
        private int is_activated;
        private int payment_status;
        /**
         * The offline launch tests set this from System.currentTimeMillis, so it holds a time in
         * milliseconds since the epoch.
         */
        private double date_created;
        private int trial_days_left;

        public String getToken() {
            return token;
        }

        public String getEmail() {
            return email;
        }

        public int getIs_activated() {
            return is_activated;
        }

        public void setIs_activated(int is_activated) {
            this.is_activated = is_activated;
        }

        public int getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(int payment_status) {
            this.payment_status = payment_status;
        }

        public double getDate_created() {
            return date_created;
        }

        public void setDate_created(double date_created) {
            this.date_created = date_created;
        }

        public int getTrial_days_left() {
            return trial_days_left;
        }

        public void setTrial_days_left(int trial_days_left) {
            this.trial_days_left = trial_days_left;
        }
    }
}
