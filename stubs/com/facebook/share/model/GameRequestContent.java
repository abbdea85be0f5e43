package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog would send.
 */
public final class GameRequestContent {

    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    public final String to;
    public final String title;
    public final String message;
    public final String objectId;
    public final ActionType actionType;

    private GameRequestContent(Builder builder) {
        to = builder.to;
        title = builder.title;
        message = builder.message;
        objectId = builder.objectId;
        actionType = builder.actionType;
    }

    public static final class Builder {
        private String to;
        private String title;
        private String message;
        private String objectId;
        private ActionType actionType;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
