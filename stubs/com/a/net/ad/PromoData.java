// Stand-in for the maker's promo library data: a promoted app.
package com.a.net.ad;

public class PromoData {

    public static class AppInfo {
        public String title;
        public String packageName;
    }
}
