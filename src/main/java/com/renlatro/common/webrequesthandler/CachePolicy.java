/*
 * Holds a cache lifetime in seconds, given to each request that BaseHttpRequest builds.
 */
package com.renlatro.common.webrequesthandler;

public class CachePolicy {
    private int numberOfSeconds;

    public int getNumberOfSeconds() {
        return numberOfSeconds;
    }

    public void setNumberOfSeconds(int numberOfSeconds) {
        this.numberOfSeconds = numberOfSeconds;
    }
}
