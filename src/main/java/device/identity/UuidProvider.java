/*
 * Creates a random version-4 UUID string, ignoring its arguments.
 */
package device.identity;

import java.util.UUID;

/**
 * 生成UUID
 */
final class UuidProvider extends LazyProvider {
    @Override
    protected Object create(Object[] args) {
        return UUID.randomUUID().toString();
    }
}
