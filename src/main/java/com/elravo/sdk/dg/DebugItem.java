/*
 * A name/value pair shown in the debug list. For example ("env", 2) shows as "env: 2", and a null
 * value prints "null".
 */
package com.elravo.sdk.dg;

/**
 * 调试面板列表中的一项，以 "名字: 值" 显示
 */
public class DebugItem {

    private final String name;
    private final Object value;

    public DebugItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
