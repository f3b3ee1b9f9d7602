// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served here): the parameters
// of a consent information update (none are set by the app).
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
