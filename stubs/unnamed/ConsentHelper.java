// Stand-in for the consent helper of the user messaging platform (not served): it keeps the
// check that tells it a debug build is running.
package unnamed;

import android.content.Context;

import java.util.function.BooleanSupplier;

public class ConsentHelper {

    public static ConsentHelper instance;

    public BooleanSupplier debugCheck = () -> false;

    public static synchronized ConsentHelper getInstance(Context context) {
        if (instance == null) instance = new ConsentHelper();
        return instance;
    }

    public void setDebugCheck(BooleanSupplier debugCheck) {
        this.debugCheck = debugCheck;
    }
}
