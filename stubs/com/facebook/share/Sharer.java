package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer. The stand-in share dialog never succeeds, so no Result
 * is made.
 */
public interface Sharer {
    abstract class Result {
        public abstract String getPostId();
    }
}
