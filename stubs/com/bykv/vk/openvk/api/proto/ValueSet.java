// Stand-in for the Pangle (CSJ) mediation SDK's proto API interface com.bykv.vk.openvk.api.proto.ValueSet:
// only its name is used (com.bykv.result builds and hands one on).
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
}
