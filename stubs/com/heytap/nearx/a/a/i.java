// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a, obfuscated Square Wire 2.x):
// the interface of generated enums (Wire's WireEnum), seen by com.squareup.wire as a WireEnum.
package com.heytap.nearx.a.a;

import com.squareup.wire.WireEnum;

public interface i extends WireEnum {
    /** The enum constant's number on the wire (getValue). */
    int a();

    @Override
    default int getValue() {
        return a();
    }
}
