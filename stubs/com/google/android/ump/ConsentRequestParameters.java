/*
 * A plain stand-in for Google's User Messaging Platform (com.google.android.ump), which is not
 * served here. It keeps only the members the app calls. The request parameters hold nothing: the
 * app asks with the defaults.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
