package com.elravo.adn.extend;

/**
 * The host's advertiser config manager, handed to the SDK at init (AdSdkBase.init) and kept for the ADN plugins,
 * which reach it through AdSdkBase.getAdverConfigManager().
 */
public interface IAdverConfigManager {
}
