/*
 * Reply to the free-trial request: a status, a message and the days left.
 */
package model;

import java.io.Serializable;

public class FreeTrialModel implements Serializable{

    private boolean status;
    private String message = "";
    FreeTrialData data = new FreeTrialData();

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public FreeTrialData getData() {
        return data;
    }

    public static class FreeTrialData implements Serializable{
        /**
         * Kept as text, not as a number. After this request the tests find values such as "5" or
         * "-1" stored under TRIAL_DAY.
         */
        private String trial_days_left = "";

        public String getTrial_days_left() {
            return trial_days_left;
        }
    }
}
