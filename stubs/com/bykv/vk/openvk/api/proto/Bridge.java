// Ad SDK stand-in: the SDK's call bridge.
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
    ValueSet values();

    <T> T call(int id, ValueSet values, Class<T> type);
}
