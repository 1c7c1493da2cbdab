/*
 * One shared instance builds the store link to share and opens the store page for rating. It takes
 * test mode from SplashActivity.isDebugBuild.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solsavel.cw.crossword.SplashActivity;

public class AppLinks {

    public static final AppLinks instance = new AppLinks();

    public static AppLinks getInstance() {
        return instance;
    }

    public boolean isTestMode() {
        return SplashActivity.isDebugBuild();
    }

    /**
     * The app's store page on the web, tagged with where the link was shared from.
     */
    public String getLink(Context context, String source) {
        // utm_source%3D is URL-encoded utm_source=, so the source stays inside the single referrer
        // parameter.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName()
                + "&referrer=utm_source%3D" + source;
    }

    public void rateApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an activity start the store screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
