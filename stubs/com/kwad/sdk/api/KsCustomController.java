// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): what the app lets the SDK read of the device.
package com.kwad.sdk.api;

import java.util.List;

public abstract class KsCustomController {
    public abstract boolean canReadLocation();

    public abstract boolean canUseMacAddress();

    public abstract boolean canUsePhoneState();

    public abstract String getImei();

    public abstract boolean canUseOaid();

    public abstract String getOaid();

    public abstract String getAndroidId();

    public abstract boolean canReadInstalledPackages();

    public abstract List<String> getInstalledPackages();

    public abstract boolean canUseNetworkState();

    public abstract String getMacAddress();
}
