/*
 * Process-wide map from an ad's data to its template; the holder class creates the single instance
 * on the first getInstance call. register ignores a null ad and replaces any earlier template for
 * the same ad.
 */
package com.ixtavio.mobad.template.dynamic;

import android.content.Context;

import com.ixtavio.mobad.core.IAdData;
import com.ixtavio.mobad.template.base.BaseTemplate;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

// The template made for each ad, held as long as the ad is
public class TemplateRegistry {
    /**
     * The WeakHashMap holds keys weakly and each value is a WeakReference, so the registry keeps
     * neither the ad data nor the template alive.
     */
    private final Map<IAdData, WeakReference<BaseTemplate>> templates = new WeakHashMap<>();

    private TemplateRegistry() {
    }

    private static class InstanceHolder {
        static TemplateRegistry INSTANCE = new TemplateRegistry();
    }

    public static TemplateRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void register(Context context, IAdData adData, BaseTemplate template) {
        if (adData != null) {
            templates.put(adData, new WeakReference<>(template));
        }
    }
}
