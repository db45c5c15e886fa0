package donation;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the in-app donation (billing), which is not rebuilt here: it answers unpaid, and
 * only a test's own call to {@link #setDonated(boolean)} marks the user as donated.
 */
public final class DonationHelper {
    private static boolean donated;

    private DonationHelper() {
    }

    public static boolean isDonated(Context context) {
        return donated;
    }

    /** For tests only. */
    public static void setDonated(boolean value) {
        donated = value;
    }

    public static void startDonation(Context context) {
        Toast.makeText(context, "Donating is not available", Toast.LENGTH_LONG).show();
    }
}
