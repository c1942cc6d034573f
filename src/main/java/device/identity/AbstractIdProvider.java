/*
 * Base for identifier providers reached through a generic invoke entry point. invoke first runs a
 * ChecksUtil gate, then routes three index codes to the abstract fetch methods, unpacking their
 * arguments from the extra array. Any other index goes to the superclass. Subclasses supply the
 * three fetch methods and can use the closeQuietly helpers when cleaning up streams.
 */
package device.identity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 获取设备 ID 信息
 */
public abstract class AbstractIdProvider extends ReflectionHelper.ReflectionCall {


    @Override
    public Object invoke(int index, int options, long flags, String condition, Object extra)
            throws Throwable {
        // If checkAll fails, invoke returns null and no fetch method runs.
        String[] requires = {(String) Strings.decode(16777217, 0, 0L, "", new byte[]{})};
        if (!ChecksUtil.checkAll(requires)) {
            return null;
        }
        // Each routed case expects extra to be an Object array. Index 196609 needs three elements
        // (a byte array, then two strings); the other two cases need two strings. A shorter array
        // or wrong element types throw from the index or the cast.
        switch (index) {
            case 196609:
                Object[] args = ((Object[]) extra);
                return fetchWithBytes(condition, (byte[]) args[0], (String) args[1],
                        (String) args[2]);
            case 196610:
                Object[] biArgs = ((Object[]) extra);
                return fetchPair(condition, (String) biArgs[0], (String) biArgs[1]);
            case 196611:
                Object[] triArgs = ((Object[]) extra);
                return fetchTriple(condition, (String) triArgs[0], (String) triArgs[1]);
        }

        return super
                .invoke(index, options, flags, condition, extra);
    }

    /**
     * Closes a non-null stream and swallows any IOException, so it can be called from finally
     * blocks.
     */
    protected void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                String message = (String) Strings.decode(16777217, 0, 0L, "bebb38", new byte[]{});
            }
        }
    }

    protected void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                String message = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{});
            }
        }
    }


    public abstract Object[] fetchPair(String condition, String first, String second);


    public abstract Object[] fetchTriple(String condition, String first, String second);


    public abstract Object[] fetchWithBytes(String condition, byte[] data, String first,
                                            String second);
}
