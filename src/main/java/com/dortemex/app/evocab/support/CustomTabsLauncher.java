/*
 * Opens a web link in a Custom Tabs capable browser when one can be found, and otherwise shows it
 * in an in-app web view dialog. findCustomTabsPackage asks the PackageManager which activities
 * handle a plain http VIEW intent and keeps those whose package also offers the Custom Tabs
 * service. It picks one package and caches it in static state. openUrl then sends that package
 * into a single shared CustomTabsIntent.
 */
package com.dortemex.app.evocab.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.dortemex.app.evocab.ui.dialog.BindableWebViewDialog;
import com.dortemex.app.evocab.ui.dialog.WebViewDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsLauncher {

    /**
     * Built once and shared by every call, so the package set in openUrl carries over from one
     * launch to the next.
     */
    private static CustomTabsIntent customTabsIntent =
            new CustomTabsIntent.Builder().build();

    /**
     * Set only by findCustomTabsPackage. While it is null the package lookup runs again on each
     * openUrl call, including after a lookup that found nothing usable.
     */
    private static String cachedPackage;
    private static WebViewDialog fallbackLauncher =
            BindableWebViewDialog.builder().build();

    /**
     * A null package means no Custom Tabs browser was chosen, so the URL goes to the dialog
     * through the activity's fragment manager instead.
     */
    public static void openUrl(AppCompatActivity activityContext, Uri url) {
        String packageName = findCustomTabsPackage(activityContext);
        if (packageName == null) {
            fallbackLauncher.showUrl(url.toString(), activityContext.getSupportFragmentManager());
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activityContext, url);
        }
    }

    // Picks a browser package that supports Custom Tabs, preferring the default browser, then Chrome.
    private static String findCustomTabsPackage(Context context) {
        // A non-null cache skips the package queries entirely.
        if (cachedPackage != null) return cachedPackage;
        PackageManager pm = context.getPackageManager();

        // A generic http URL used only as a probe to list browser-like handlers; it is never
        // opened.
        Intent activityIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo =
                pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName =
                    defaultViewHandlerInfo.activityInfo.packageName;
        }
        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        // Keeps a handler only if the same package also resolves the Custom Tabs service action.
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(
                    "android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Example: with two supporting packages, a default handler among them and no specialized
        // handler, the default wins. If neither Chrome name is present either, no branch assigns,
        // so the method returns null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            cachedPackage = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            cachedPackage = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandler(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            cachedPackage = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            cachedPackage = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            cachedPackage = "com.google.android.apps.chrome";
        }
        return cachedPackage;
    }

    /**
     * Returns true when any handler's resolved intent filter declares both data authorities and
     * data paths. That indicates an app registered for specific URLs rather than a general
     * browser. Runtime exceptions from the PackageManager are logged and treated as false.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(
                    intent,
                    PackageManager.GET_RESOLVED_FILTER);
            if (handlers == null || handlers.size() == 0) return false;

            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) continue;
                if (filter.countDataAuthorities() == 0
                        || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            Log.e("WebLinker",
                    "Runtime exception while getting specialized handlers");
        }
        return false;
    }


}
