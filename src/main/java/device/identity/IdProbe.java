/*
 * ReflectionCall that returns ProcessCounter's count as decimal text, reading it while holding the
 * counter's lock.
 */
package device.identity;

final class IdProbe extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int opcode, long id, String name, Object extra) throws Throwable {
        ProcessCounter counter = ProcessCounter.getInstance(AppHolder.getInstance().getContext());
        int count;
        try {
            synchronized (counter) {
                count = counter.getCount();
            }
        } catch (Exception e) {
            // An Exception from getCount yields "-1"; any other Throwable is rethrown.
            count = -1;
        } catch (Throwable th) {
            throw th;
        }
        return "" + count;
    }
}
