/*
 * Stand-in for AndroidX Credential Manager's callback.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
