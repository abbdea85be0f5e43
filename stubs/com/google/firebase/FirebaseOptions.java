package com.google.firebase;

/** Stand-in for Firebase's app options: the ids a FirebaseApp is created with. */
public final class FirebaseOptions {
    private final String applicationId;
    private final String projectId;
    private final String apiKey;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        projectId = builder.projectId;
        apiKey = builder.apiKey;
    }

    public static final class Builder {
        private String applicationId;
        private String projectId;
        private String apiKey;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + ", projectId=" + projectId + ", apiKey=" + apiKey + "}";
    }
}
