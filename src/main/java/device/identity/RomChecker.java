/*
 * Interface whose nested BrandRomChecker tests Build.BRAND, lower-cased with the English locale,
 * with a substring match.
 */
package device.identity;

import android.os.Build;

import java.util.Locale;

public interface RomChecker {

    class BrandRomChecker implements RomChecker {
        public boolean isBrandAllowed() {
            String rom = Build.BRAND;
            return !(rom != null && rom.toLowerCase(Locale.ENGLISH).contains(""));
        }
    }
}
