/*
 * Transform that turns an AdResponse into an r5.InspectorReport built on the stored Context. The
 * report gets the response name and data, the SDK version from the VersionInfo and the ad unit id
 * from the RequestConfig.
 */
package app.core;

import android.content.Context;

public final class ContextRequestMapper implements Transform {
    public final Context context;
    public final VersionInfo config;
    public final RequestConfig settings;

    public ContextRequestMapper(Context ctx, VersionInfo config, RequestConfig settings) {
        this.context = ctx;
        this.config = config;
        this.settings = settings;
    }

    @Override
    public final Object apply(Object input) {
        // The input must be an AdResponse; anything else throws ClassCastException.
        AdResponse response = (AdResponse) input;
        r5.InspectorReport report = new r5.InspectorReport(context);
        report.setResponseName(response.responseName);
        report.setResponseData(response.responseData.toString());
        report.setSdkVersion(config.sdkVersion);
        report.setAdUnitId(settings.adUnitId);
        return report;
    }
}
