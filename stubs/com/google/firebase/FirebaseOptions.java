package com.google.firebase;

/**
 * Stand-in for Firebase's app options. No Firebase server is reached here, so the ids that the
 * builder is given are not used.
 */
public final class FirebaseOptions {

    public static final class Builder {
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
