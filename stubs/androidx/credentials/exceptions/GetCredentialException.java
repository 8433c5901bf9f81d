/*
 * Stand-in for AndroidX Credential Manager's get failure.
 */
package androidx.credentials.exceptions;

/**
 * Concrete here, while the library's GetCredentialException is abstract.
 */
public class GetCredentialException extends Exception {
    private final String type;

    public GetCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
