/*
 * Holds a snapshot of device and app attributes in public mutable fields, strings starting empty
 * and numbers at zero; it declares Cloneable but adds no copy logic of its own.
 */
package deviceinfo;

public final class DeviceInfo implements Cloneable {
	/**
	 * 手机IMEI号
	 */
	public String imei = "";

	/**
	 * 安卓系统标识
	 */
	public String androidId = "";

	/**
	 * 设备唯一标识
	 */
	public String deviceUuid = "";

	/**
	 * SERIAL
	 */
	public String serialNumber = "";

	/**
	 * 应用版本号
	 */
	public String versionName = "";

	/**
	 * CPU
	 */
	public String cpuName = "";

	/**
	 * 运行内存
	 */
	public String memorySize = "";

	/**
	 * 设备分辨率
	 */
	public String resolution = "";

	/**
	 * 网络运营商
	 */
	public String networkOperator = "";

	/**
	 * Like every field here, this is only a default; nothing in this class fills or checks any
	 * value.
	 */
	public int sdkVersion = 0;

	public boolean enabled = false;

	/**
	 * 制造厂商
	 */
	public String manufacturer = "";

	public String brand = "";

	public String release = "";
	public long firstInstallTime = 0;
	public int flags = 0;


	/**
	 * 应用版本号
	 */
	public int versionCode = 0;

	/**
	 * 设备型号
	 */
	public String model = "";

	/**
	 * 设备信息收集时间
	 */
	public long timestamp = 0;
}
