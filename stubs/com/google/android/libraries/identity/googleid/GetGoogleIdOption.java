/*
 * Stand-in for Google ID's option for the accounts of the device.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    public final boolean filterByAuthorizedAccounts;
    public final String serverClientId;

    private GetGoogleIdOption(Builder builder) {
        filterByAuthorizedAccounts = builder.filterByAuthorizedAccounts;
        serverClientId = builder.serverClientId;
    }

    public static class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private String serverClientId;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            filterByAuthorizedAccounts = filter;
            return this;
        }

        /**
         * Ignored here; in Google ID it lets a sole returning account be chosen automatically.
         */
        public Builder setAutoSelectEnabled(boolean autoSelect) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}
