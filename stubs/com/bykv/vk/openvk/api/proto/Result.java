// Stand-in for the Pangle (CSJ) mediation SDK's proto API interface com.bykv.vk.openvk.api.proto.Result:
// the members that com.bykv.result.ResultBuilder implements.
package com.bykv.vk.openvk.api.proto;

public interface Result {
    boolean isSuccess();

    int code();

    String message();

    ValueSet values();
}
