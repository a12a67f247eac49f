/*
 * Keeps one shared instance that records the process context and asks for ad consent through a
 * two-button dialog. It stores the answer as the ConsentType name under a single key. init must
 * run first, because it sets the preferences that every other method reads. checkConsent remembers
 * the listener and calls onConsentInfo only when no answer is stored. Each button saves its type
 * and reports it to that listener, together with whether the commit succeeded. reset removes the
 * key, so the next check asks again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.michaelflisar.gdprdialog.GDPRSetup;

import tordatia.splitscreen.R;

/**
 * Asks the user once which ads they agree to, and keeps the answer in SharedPreferences.
 */
public class ConsentManager {

    public interface ConsentListener {
        void onConsentInfo(ConsentInfo consentInfo);

        void onConsentStatus(ConsentStatus status, boolean success);
    }

    /**
     * A single instance, so the preferences and listener set by one caller are the ones every
     * later caller uses.
     */
    private static final ConsentManager instance = new ConsentManager();
    private static final String KEY_CONSENT = "consentType";
    private SharedPreferences preferences;
    private ConsentListener listener;

    public static ConsentManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        AppContextHolder.context = context;
        preferences = context.getSharedPreferences("ConsentPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Calls the listener's onConsentInfo when no choice is stored; asks nothing otherwise.
     */
    public void checkConsent(ConsentListener listener, GDPRSetup setup) {
        // The listener is kept for saveConsent, so checkConsent must run before either dialog
        // button is pressed.
        this.listener = listener;
        if (!preferences.contains(KEY_CONSENT)) {
            listener.onConsentInfo(new ConsentInfo(ConsentType.UNKNOWN));
        }
    }

    public void showConsentDialog(Activity activity, GDPRSetup setup, ConsentType type) {
        VerticalDialogBuilder builder = new VerticalDialogBuilder(activity, VerticalDialogBuilder.Orientation.VERTICAL);
        builder.setTopColorRes(R.color.colorPrimary);
        builder.setButtonsColorRes(R.color.colorPrimary);
        builder.setIcon(R.drawable.ic_info_outline);
        builder.setTitle("Ads consent");
        // The dialog cannot be cancelled, so it closes only through one of the two buttons, and an
        // answer is always saved.
        builder.setCancelable(false);
        builder.setMessage(R.string.consent_message);
        builder.setPositiveButton("Personalized ads", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(ConsentType.PERSONAL_CONSENT);
            }
        });
        builder.setNegativeButton("Non-personalized ads", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConsent(ConsentType.NON_PERSONAL_CONSENT_ONLY);
            }
        });
        builder.show();
    }

    /**
     * Forgets the stored choice, so the next check asks again.
     */
    public void reset() {
        // commit writes synchronously, so a check made right after this already finds no stored
        // choice.
        preferences.edit().remove(KEY_CONSENT).commit();
    }

    private void saveConsent(ConsentType type) {
        // The type is stored by name, for example PERSONAL_CONSENT. commit returns false when the
        // write fails, and that value is passed on as the success flag.
        boolean saved = preferences.edit().putString(KEY_CONSENT, type.name()).commit();
        listener.onConsentStatus(new ConsentStatus(type), saved);
    }
}
