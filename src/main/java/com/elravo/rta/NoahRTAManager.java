/*
 * Singleton holding the latest RTA bean; getType reports that bean's type, or null while no bean
 * is held.
 */
package com.elravo.rta;

import com.elravo.rta.bean.NoahRTABean;

/**
 * Holds the latest RTA answer for this user.
 */
public class NoahRTAManager {

    private static final NoahRTAManager INSTANCE = new NoahRTAManager();

    private volatile NoahRTABean rtaBean;

    public static NoahRTAManager getInstance() {
        return INSTANCE;
    }

    public String getType() {
        // Reads the volatile field once, so the null check and getType use the same bean even if
        // another thread swaps it in between.
        NoahRTABean bean = rtaBean;
        return bean == null ? null : bean.getType();
    }
}
