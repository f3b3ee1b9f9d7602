// Stand-in for MaterialAbout's AboutBuilder (com.github.jrvansuita:MaterialAbout, not served): only the members
// app/about/AboutPageBuilder.kt calls, written from that caller. build() makes the page: cover, photo, name,
// sub-title, brief, links and actions (each opens its intent), app icon, name and version.
package com.vansuita.materialabout.builder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.vansuita.materialabout.views.AboutView;
import java.util.ArrayList;
import java.util.List;

public final class AboutBuilder {
    private static final String PLAY_STORE = "https://play.google.com/store/";

    private final Context context;
    private int appIcon;
    private int appName;
    private int photo;
    private int cover;
    private String name;
    private String subTitle;
    private String brief;
    private String appTitle;
    private boolean linksAnimated;
    private boolean wrapScrollView;
    private int dividerDashGap;
    private int linksColumnsCount = 4;
    private int actionsColumnsCount = 2;
    private final List<Item> links = new ArrayList<>();
    private final List<Item> actions = new ArrayList<>();

    private AboutBuilder(Context context) {
        // Under a theme marked dark (android:isLightTheme false) the page is built with the platform's dark theme.
        TypedArray light = context.obtainStyledAttributes(new int[] {android.R.attr.isLightTheme});
        this.context = light.getBoolean(0, true) ? context : new ContextThemeWrapper(context, android.R.style.Theme_Material);
        light.recycle();
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setAppIcon(int iconRes) { appIcon = iconRes; return this; }
    public AboutBuilder setAppName(int nameRes) { appName = nameRes; return this; }
    public AboutBuilder setPhoto(int photoRes) { photo = photoRes; return this; }
    public AboutBuilder setCover(int coverRes) { cover = coverRes; return this; }
    public AboutBuilder setLinksAnimated(boolean animated) { linksAnimated = animated; return this; }
    public AboutBuilder setDividerDashGap(int gapDp) { dividerDashGap = gapDp; return this; }
    public AboutBuilder setName(String text) { name = text; return this; }
    public AboutBuilder setSubTitle(String text) { subTitle = text; return this; }
    public AboutBuilder setLinksColumnsCount(int count) { linksColumnsCount = count; return this; }
    public AboutBuilder setActionsColumnsCount(int count) { actionsColumnsCount = count; return this; }
    public AboutBuilder setBrief(String text) { brief = text; return this; }
    public AboutBuilder setWrapScrollView(boolean wrap) { wrapScrollView = wrap; return this; }

    public AboutBuilder setVersionNameAsAppSubTitle() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) appTitle = "Version " + version;
        } catch (PackageManager.NameNotFoundException ignored) {
            // no version to show
        }
        return this;
    }

    public AboutBuilder addGooglePlayStoreLink(String developerId) {
        return link("Google Play", view(PLAY_STORE + "apps/developer?id=" + developerId));
    }

    public AboutBuilder addFacebookLink(String user) {
        return link("Facebook", view("https://www.facebook.com/" + user));
    }

    public AboutBuilder addEmailLink(String email) {
        return link("E-mail", new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public AboutBuilder addSkypeLink(String user) {
        return link("Skype", view("skype:" + user + "?chat"));
    }

    public AboutBuilder addFiveStarsAction() {
        return action("Rate 5 stars", appPage());
    }

    public AboutBuilder addMoreFromMeAction(String publisher) {
        return action("More apps", view(PLAY_STORE + "search?q=" + Uri.encode("pub:" + publisher)));
    }

    public AboutBuilder addShareAction(int subjectRes) {
        String subject = context.getString(subjectRes);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, subject + " " + appPage().getDataString());
        return action("Share", Intent.createChooser(send, subject));
    }

    public AboutBuilder addUpdateAction() {
        return action("Update", appPage());
    }

    public AboutBuilder addFeedbackAction(String email, int subjectRes) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectRes));
        return action("Feedback", mail);
    }

    public AboutBuilder addIntroduceAction(Intent intent) {
        return action("Introduce", intent);
    }

    public AboutView build() {
        AboutView page = new AboutView(context);
        page.setBackgroundColor(themeColor(android.R.attr.colorBackground));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(0, 0, 0, dp(16));

        if (cover != 0) column.addView(image(cover, ImageView.ScaleType.CENTER_CROP),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        if (photo != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(96), dp(96));
            if (cover != 0) params.topMargin = -dp(48);
            column.addView(image(photo, ImageView.ScaleType.CENTER_CROP), params);
        }
        addText(column, name, 22);
        addText(column, subTitle, 16);
        addText(column, brief, 14);

        if (!links.isEmpty()) {
            column.addView(divider());
            column.addView(grid(links, linksColumnsCount, linksAnimated));
        }

        if (appIcon != 0 || appName != 0) {
            column.addView(divider());
            if (appIcon != 0) column.addView(image(appIcon, ImageView.ScaleType.FIT_CENTER),
                    new LinearLayout.LayoutParams(dp(48), dp(48)));
            if (appName != 0) addText(column, context.getString(appName), 18);
            addText(column, appTitle, 14);
        }

        if (!actions.isEmpty()) {
            column.addView(divider());
            column.addView(grid(actions, actionsColumnsCount, false));
        }

        if (wrapScrollView) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(column);
            page.addView(scroll);
        } else {
            page.addView(column);
        }
        return page;
    }

    private AboutBuilder link(String label, Intent intent) {
        links.add(new Item(label, intent));
        return this;
    }

    private AboutBuilder action(String label, Intent intent) {
        actions.add(new Item(label, intent));
        return this;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private Intent appPage() {
        return view(PLAY_STORE + "apps/details?id=" + context.getPackageName());
    }

    /**
     * Each link or action becomes a centred text cell showing its English label. MaterialAbout
     * instead draws links as icons and actions as an icon above a label.
     */
    private GridLayout grid(List<Item> items, int columns, boolean animated) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(Math.max(1, columns));
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            TextView view = new TextView(context);
            view.setText(item.label);
            view.setContentDescription(item.label);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(8), dp(12), dp(8), dp(12));
            view.setOnClickListener(v -> open(item.intent));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(view, params);
            if (animated) {
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.animate().scaleX(1f).scaleY(1f).setStartDelay(80L * i).start();
            }
        }
        return grid;
    }

    private void open(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this", Toast.LENGTH_SHORT).show();
        }
    }

    private View divider() {
        View line = new View(context);
        GradientDrawable dashes = new GradientDrawable();
        dashes.setShape(GradientDrawable.LINE);
        dashes.setStroke(dp(1), themeColor(android.R.attr.textColorSecondary), dp(dividerDashGap), dp(dividerDashGap));
        line.setBackground(dashes);
        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16));
        params.setMargins(dp(16), dp(8), dp(16), dp(8));
        line.setLayoutParams(params);
        return line;
    }

    private ImageView image(int res, ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(context);
        view.setImageResource(res);
        view.setScaleType(scaleType);
        return view;
    }

    private void addText(LinearLayout column, String text, int sizeSp) {
        if (text == null) return;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(4), dp(16), dp(4));
        column.addView(view);
    }

    private int themeColor(int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static final class Item {
        final String label;
        final Intent intent;

        Item(String label, Intent intent) {
            this.label = label;
            this.intent = intent;
        }
    }
}
