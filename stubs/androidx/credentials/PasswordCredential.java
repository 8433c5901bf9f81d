/*
 * Stand-in for AndroidX Credential Manager's password credential.
 */
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    private final String id;

    public PasswordCredential(String id, String password) {
        // The password is dropped and the data bundle stays empty, while the library's class keeps
        // the password for getPassword.
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
