/*
 * Holds the one value a reset-PIN response carries, a PIN string, through a getter and setter.
 */
package com.fennelia.client.andrioid;

public class ResetPasswordUsingPinResponse {

    private String passwordResetPin;

    public String getPasswordResetPin() {
        return passwordResetPin;
    }

    public void setPasswordResetPin(String passwordResetPin) {
        this.passwordResetPin = passwordResetPin;
    }

}
