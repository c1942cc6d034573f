/*
 * ReflectionCall that ignores every argument but name and returns SystemInfo.read(name).
 */
package device.identity;

final class ExtraInfoReader extends ReflectionHelper.ReflectionCall {
    @Override
    protected Object invoke(int opcode, long id, String name, Object extra) {
        return SystemInfo.read(name);
    }
}
