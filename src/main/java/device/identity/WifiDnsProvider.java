/*
 * Reflective call entry that reads the Wi-Fi DHCP info and returns a JSON array string holding the
 * two DNS server addresses. Each address is written as four decimal octets.
 */
package device.identity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;

/**
 * 获取 WiFi 的 DNS 地址
 *
 */
final class WifiDnsProvider extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int index, long flags, String action, Object extra)
            throws Throwable {
        JSONArray array = new JSONArray();

        Context context = AppHolder.getInstance().getContext();
        Context appContext = context.getApplicationContext();

        // Any failure, such as a null WifiManager, keeps only what was already added. The result
        // can therefore be "[]" or hold just the first address.
        try {
            WifiManager wifiManager =
                    (WifiManager) appContext.getSystemService(
                            (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            StringBuilder sb = new StringBuilder();
            // DhcpInfo keeps the first octet in the lowest byte, so octets are taken low to high;
            // for example, 0x0101A8C0 gives 192, 168, 1, 1. Masking with 0xFF keeps each octet in
            // 0..255 even when the int is negative.
            sb.append(dhcpInfo.dns1 & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns1 >> 8) & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns1 >> 16) & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns1 >> 24) & 0xFF);

            array.put(sb.toString());

            sb = new StringBuilder();
            sb.append(dhcpInfo.dns2 & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns2 >> 8) & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns2 >> 16) & 0xFF);
            sb.append((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            sb.append((dhcpInfo.dns2 >> 24) & 0xFF);

            array.put(sb.toString());
        } catch (Throwable e) {
            String errorMessage = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
        }

        return array.toString();
    }
}
