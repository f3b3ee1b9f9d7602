// Stand-in for MaterialAbout's AboutView (com.github.jrvansuita:MaterialAbout, not served): the page view
// that AboutBuilder.build() fills; written for this app, not the library's code.
package com.vansuita.materialabout.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This stub shows nothing, while MaterialAbout's AboutView inflates its about page.
 */
public class AboutView extends FrameLayout {
    public AboutView(Context context) {
        super(context);
    }
}
