package com.app.singleton.provider;

final public class SharedInstance {
    /**
     * Private constructor will prevent the instantiation of this class directly
     */
    private SharedInstance() {
    }

    /**
     * Created once at class load; the private constructor keeps it the only instance.
     */
    public static final SharedInstance instance = new SharedInstance();
}
