package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's GameRequestContent. The stand-in game request dialog never sends
 * it, so it keeps nothing.
 */
public final class GameRequestContent {

    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    public static final class Builder {
        public Builder setTo(String to) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
