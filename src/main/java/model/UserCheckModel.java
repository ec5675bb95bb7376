/*
 * Holds the response of the user check call as a status, a message and a nested data object with
 * creation time, current time, payment status, activation flag and trial days left. ApiInterface
 * returns it through Retrofit's Gson converter, which by default matches these field names to the
 * JSON keys.
 */
package model;

import java.io.Serializable;

public class UserCheckModel implements Serializable{

    /**
     * Empty-string defaults mean getStatus and getMessage return non-null values unless a setter
     * is given null or the response sets them to null.
     */
    private String status = "";
    private String message = "";
    /**
     * Starts as a fresh empty object, so getData returns a usable instance even when the response
     * carries no data.
     */
    UserCheckData data = new UserCheckData();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserCheckData getData() {
        return data;
    }

    public void setData(UserCheckData data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing
     * UserCheckModel; its numeric fields default to zero when not set.
     */
    public class UserCheckData{
        private double date_created;
        private double current_time;
        private int payment_status;
        private int is_activated;
        private int trial_days_left;

        public double getDate_created() {
            return date_created;
        }

        public void setDate_created(double date_created) {
            this.date_created = date_created;
        }

        public int getPayment_status() {
            return payment_status;
        }

        public void setPayment_status(int payment_status) {
            this.payment_status = payment_status;
        }

        public int getIs_activated() {
            return is_activated;
        }

        public void setIs_activated(int is_activated) {
            this.is_activated = is_activated;
        }

        public int getTrial_days_left() {
            return trial_days_left;
        }

        public void setTrial_days_left(int trial_days_left) {
            this.trial_days_left = trial_days_left;
        }

        public double getCurrent_time() {
            return current_time;
        }

        public void setCurrent_time(double current_time) {
            this.current_time = current_time;
        }
    }
}
