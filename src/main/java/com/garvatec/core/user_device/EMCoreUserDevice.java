/*
 * Core user device whose store, load, init and sync steps each delegate to the matching default
 * methods of EMCoreUserDeviceAbstract. create is the way to obtain one from outside a subclass,
 * since the constructor is protected. It sets the context first, then calls load and then init, so
 * both steps run with the context already in place.
 */
package com.garvatec.core.user_device;

import android.content.Context;

import com.garvatec.core.model.EMTSyncData;

/**
 * The core's own user device, with the default load, init, store and sync behaviour.
 */
public class EMCoreUserDevice extends EMCoreUserDeviceAbstract {

    protected EMCoreUserDevice() {
    }

    public static EMCoreUserDevice create(Context aContext) {
        EMCoreUserDevice userDevice = new EMCoreUserDevice();
        userDevice.context = aContext;
        userDevice.load();
        userDevice.init();
        return userDevice;
    }

    @Override
    public void store() {
        storeDefault();
    }

    @Override
    protected void load() {
        loadDefault();
    }

    @Override
    protected void init() {
        initDefault();
    }

    @Override
    public void processSyncData(EMTSyncData aSyncData) {
        processSyncDataDefault(aSyncData);
    }
}
