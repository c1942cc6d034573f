package device.identity;

final class UdidTask extends TaskDispatcher.ServiceTask {
    @Override
    public Object invoke(int type, long value, String text, Object extra) throws Throwable {
        return UdidHelper.of(AppHolder.getInstance().getContext());
    }
}
