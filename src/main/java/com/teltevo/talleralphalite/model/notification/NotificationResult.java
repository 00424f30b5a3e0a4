/*
 * Carries a notification's title and message as read-only values; no method here assigns them, so
 * both start null.
 */
package com.teltevo.talleralphalite.model.notification;

import java.io.Serializable;

public class NotificationResult implements Serializable {
    private String title;
    private String message;
    public String getTitle() { return title; }
    public String getMessage() { return message; }
}
