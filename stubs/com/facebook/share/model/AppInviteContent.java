package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent. The stand-in invite dialog never sends it, so
 * it keeps nothing.
 */
public final class AppInviteContent {

    public static final class Builder {
        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
