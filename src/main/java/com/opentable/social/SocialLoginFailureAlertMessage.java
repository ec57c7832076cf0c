package com.opentable.social;

/**
 * The title, message and button text of the alert shown when a social sign-in fails.
 */
public class SocialLoginFailureAlertMessage {
    private final String title;
    private final String message;
    private final String buttonText;

    public SocialLoginFailureAlertMessage(String title, String message, String buttonText) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }
}
