// Stand-in for the Facebook SDK's GameRequestContent: the message and the filter of a game request.
package com.facebook.share.model;

public final class GameRequestContent {

    public enum Filters { APP_NON_USERS }

    private String message;
    private Filters filters;

    public String getMessage() {
        return message;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        private final GameRequestContent target = new GameRequestContent();

        public Builder setMessage(String message) {
            target.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            target.filters = filters;
            return this;
        }

        /**
         * The builder hands back one shared object each call, so later setters alter it; the SDK
         * builds anew.
         */
        public GameRequestContent build() {
            return target;
        }
    }
}
