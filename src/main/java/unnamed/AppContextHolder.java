/*
 * Holds the application context for code that has no context of its own.
 */
package unnamed;

import android.content.Context;

/**
 * The application's context, filled by ConsentManager.init at start-up, before any activity runs.
 */
public class AppContextHolder {

    public static Context context;
}
