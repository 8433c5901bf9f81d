/*
 * Stand-in for AndroidX Credential Manager's clear failure.
 */
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String errorMessage) {
        super(errorMessage);
    }
}
