// Stand-in for HeyTap's repackaged protobuf runtime (com.heytap.nearx.a.a.a, obfuscated Square Wire 2.x):
// the generated code's helpers (Wire's internal.Internal), handed on to com.squareup.wire.internal.Internal.
package com.heytap.nearx.a.a.a;

import com.squareup.wire.internal.Internal;

public final class b {
    private b() {
    }

    /** missingRequiredFields: pairs of (value, name); names the null ones. */
    public static IllegalStateException a(Object... alternatingObjectsAndNames) {
        return Internal.missingRequiredFields(alternatingObjectsAndNames);
    }
}
