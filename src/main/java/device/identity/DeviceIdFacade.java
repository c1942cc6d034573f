package device.identity;

/**
 * Facade 门面类
 * <p>
 * 默认提供 UUID 的实现
 */
public class DeviceIdFacade {

    private static LazyProvider<String> provider = new UuidProvider();

    public static String getValue() {
        return provider.get();
    }
}
