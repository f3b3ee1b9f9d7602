// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): video settings of a
// native ad. The placeholder ads have no video; the setting is ignored.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
