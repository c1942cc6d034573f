/*
 * Resolves a device identifier by choosing a vendor-specific reader from the upper-cased
 * Build.MANUFACTURER and, for some vendors, from system property checks. For some vendors,
 * identify runs a provider or reflective reader synchronously and passes its result to the
 * callback. For others it calls startLookup, which repeats the manufacturer tests on a new thread
 * and hands the callback to a fetcher that reports later. Whatever branch is taken, identify ends
 * by calling the callback, if set, once with its synchronous result. That result is null on every
 * asynchronous path, so a callback can see null first and a real value afterwards from another
 * thread.
 */
package device.identity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomIdentifier {

    /**
     * May be null: identify checks it before its own call, and fetchers receive it as passed.
     */
    private final IdCallback listener;

    /**
     * Ignores its argument; the upper-casing uses the default locale, the same way identify
     * compares.
     */
    static String getManufacturer(RomIdentifier romIdentifier) {
        return Build.MANUFACTURER.toUpperCase();
    }

    public void identify(Context context) {
        String unused = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
        String first = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
        String manufacturer = Build.MANUFACTURER;
        String serviceName;
        // When the manufacturer matches none of the first four constants the detailed checks below
        // run; a match on any of them falls to the final else, which starts the background lookup
        // and reports null now.
        if (!first.equals(manufacturer.toUpperCase())
                && !((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                && !((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                && !((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
            // This reader gets the listener itself and reports through it, so serviceName stays
            // null and identify's own callback call passes null.
            if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                ContentProviderReader reader = new ContentProviderReader(context);
                reader.queryChannel(listener);
                serviceName = null;
            } else if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                ProviderStringReader reader2 = new ProviderStringReader(context);
                // A synchronous read; its string becomes the value reported through the callback
                // at the end.
                String ids = reader2.fetchProviderString();
                serviceName = ids;
            } else if (!((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                    && !((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                    // Three manufacturer constants share this reflective reader; each branch
                    // creates a fresh provider and reports its id directly.
                    ReflectiveIdProvider fallbackProvider = new ReflectiveIdProvider(context);
                    String ids2 = fallbackProvider.getId();
                    serviceName = ids2;
                } else if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                    ReflectiveIdProvider reflectiveProvider = new ReflectiveIdProvider(context);
                    String ids3 = reflectiveProvider.getId();
                    serviceName = ids3;
                } else if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())) {
                    ReflectiveIdProvider reflectiveProvider2 = new ReflectiveIdProvider(context);
                    String ids4 = reflectiveProvider2.getId();
                    serviceName = ids4;
                } else {
                    // Besides manufacturer matches, the two system-property tests can start the
                    // lookup; when nothing matches, the callback gets null and no fetcher runs.
                    if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                            || ((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                            || ((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                            || isExpectedRom()
                            || ((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})).equals(manufacturer.toUpperCase())
                            || isOtherRom()) {
                        startLookup(context);
                    }
                    serviceName = null;
                }
            } else {
                startLookup(context);
                serviceName = null;
            }
        } else {
            startLookup(context);
            serviceName = null;
        }
        IdCallback callback = listener;
        if (callback != null) {
            callback.onIdResolved(serviceName);
        }
    }

    public RomIdentifier(IdCallback idCallBack) {
        this.listener = idCallBack;
    }

    /**
     * Runs on a new thread because fetchers such as ServiceIdFetcher block while waiting for a
     * service connection, which Android delivers on the main thread. Any Throwable is swallowed,
     * so a failed lookup produces no further callback.
     */
    private void startLookup(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String unused = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
                    if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                            .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                        IntentIdFetcher intentFetcher = new IntentIdFetcher(context);
                        intentFetcher.fetchId(RomIdentifier.this.listener);
                    } else if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                            .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                        ServiceIdFetcher serviceFetcher = new ServiceIdFetcher(context);
                        // Blocks this thread for up to three seconds waiting for the binder, then
                        // unbinds.
                        serviceFetcher.bindAndFetch(RomIdentifier.this.listener);
                    } else {
                        SettingsIdFetcher settingsFetcher;
                        if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                            settingsFetcher = new SettingsIdFetcher(context);
                        } else {
                            // A manufacturer matching this constant skips all the checks below and
                            // uses SettingsIdFetcher, the same reader as the branch above.
                            if (!((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                    .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                                // For the vendors tested here and just below, or when either
                                // system-property test is true, the thread returns without
                                // fetching, so only identify's null report reaches the callback.
                                if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                        .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())
                                        || ((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                        .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())
                                        || (RomIdentifier.this.isExpectedRom()
                                        || ((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                        .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase()))) {
                                    return;
                                }
                                if (RomIdentifier.this.isOtherRom()) {
                                    return;
                                }
                                if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                        .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                                    return;
                                }
                                ServiceBinder serviceBinder;
                                // Two manufacturer constants use ServiceBinder; any other
                                // manufacturer reaching this point returns without a lookup.
                                if (((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                        .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                                    serviceBinder = new ServiceBinder(context);
                                } else {
                                    if (!((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))
                                            .equals(RomIdentifier.getManufacturer(RomIdentifier.this).toUpperCase())) {
                                        return;
                                    }
                                    serviceBinder = new ServiceBinder(context);
                                }
                                serviceBinder.fetchFromService(RomIdentifier.this.listener);
                                return;
                            }
                            settingsFetcher = new SettingsIdFetcher(context);
                        }
                        settingsFetcher.fetchId(RomIdentifier.this.listener);
                    }
                } catch (Throwable th) {
                }
            }
        }).start();
    }

    /**
     * Reads a system property through a reflectively loaded class's two-string method, passing the
     * key and a default value. Returns null for a null key or on any reflection failure.
     */
    private String getSystemProperty(String key) {
        String result = null;
        if (key == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            Method getMethod = clazz.getMethod((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}),
                    String.class, String.class);
            result = (String) getMethod.invoke(clazz, key, (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        } catch (Exception e) {
            // no-op
        }
        return result;
    }

    /**
     * True only when the property is set and differs, ignoring case, from the constant; a missing
     * or empty property gives false, as in isExpectedRom.
     */
    public boolean isOtherRom() {
        String systemName = getSystemProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        return !TextUtils.isEmpty(systemName)
                && !systemName.equalsIgnoreCase((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
    }

    /**
     * True only when the property is set and equals the constant, ignoring case.
     */
    public boolean isExpectedRom() {
        String systemName = getSystemProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        return !TextUtils.isEmpty(systemName)
                && systemName.equalsIgnoreCase((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
    }

    /**
     * Receives null from identify on asynchronous paths and may be called from a background
     * thread, possibly more than once per identify.
     */
    public interface IdCallback {
        void onIdResolved(String str);
    }
}
