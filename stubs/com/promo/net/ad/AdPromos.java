// Stand-in for the maker's cross promotion data: a promoted app.
package com.promo.net.ad;

public class AdPromos {

    public static class Promo {
        public String title;
        public String packageName;
    }
}
