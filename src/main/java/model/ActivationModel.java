/*
 * Reply to a key activation request: a success flag and the server's message text.
 */
package model;

import java.io.Serializable;

public class ActivationModel implements Serializable{

    private boolean status;
    private String message = "";

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
