/*
 * Reply of a payment status check: a status, a message and the user's payment state.
 */
package model;

import java.io.Serializable;

public class PaymentDetailModel implements Serializable{

    private boolean status;
    private String message = "";
    PaymentData data = new PaymentData();

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PaymentData getData() {
        return data;
    }

    public static class PaymentData implements Serializable{
        /**
         * In the offline launch tests, a value of 2 reaches the main screen after 30 days, while 1
         * is held to the five-day trial.
         */
        private int payment_status;

        public int getPayment_status() {
            return payment_status;
        }
    }
}
