/*
 * Reflection call that ignores its arguments and returns the serialized samples of the
 * context-wide accelerometer sampler.
 */
package device.identity;

final class DeviceIdTask extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int code, long arg, String tag, Object extra)
            throws Throwable {
        return AccelerometerSampler.getInstance(AppHolder.getInstance().getContext()).serializeSamples();
    }
}
