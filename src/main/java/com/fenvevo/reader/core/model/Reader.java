/*
 * Describes a discovered card reader: its model type, address, name, service UUID and main
 * software version, plus two PIN+ variant flags. The flags come either straight from the
 * deprecated constructor or, in the other constructor, from CardReaderHelper checks on the service
 * UUID.
 */
package com.fenvevo.reader.core.model;

import com.fenvevo.reader.core.CardReaderHelper;

import java.util.Objects;
import java.util.UUID;

public class Reader {

    /**
     * The Type of Reader
     */
    public static enum Type {
        PIN_PLUS("pin+"),
        PIN_PLUS_LITE("pin+ lite"),
        AIR("air"),
        AIR_LITE("air lite"),
        THREE_G("3g"),
        SOLO("solo"),
        PIN_PLUS_CLESS("pin+ cless");


        /**
         * Lowercase model label, for example "pin+ lite" for PIN_PLUS_LITE.
         */
        private String mSumUpName;

        Type(String sumUpName) {
            mSumUpName = sumUpName;
        }

        @Deprecated
        public final String getSumUpName() {
            return mSumUpName;
        }
    }

    private Type mReaderType;

    private String mAddress;
    private String mName;
    private UUID mServiceUUID;
    private String mMainSoftwareVersion;

    private boolean mIsPinPlusWuble;
    private boolean mIsPinPlusCSR;

    @Deprecated
    public Reader(Type readerType, String address, String name, UUID serviceUUID, String mainSoftwareVersion, boolean isPinPlusWuble, boolean isPinPlusCSR) {
        Objects.toString(readerType);
        Objects.toString(serviceUUID);
        mReaderType = readerType;
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mMainSoftwareVersion = mainSoftwareVersion;
        mIsPinPlusWuble = isPinPlusWuble;
        mIsPinPlusCSR = isPinPlusCSR;
    }

    public Reader(Type readerType, String address, String name, UUID serviceUUID, String mainSoftwareVersion) {
        Objects.toString(readerType);
        Objects.toString(serviceUUID);
        mReaderType = readerType;
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mMainSoftwareVersion = mainSoftwareVersion;
        // Must follow the mServiceUUID assignment, because both helpers read getServiceUUID(); if
        // moved earlier they would pass null to CardReaderHelper.
        mIsPinPlusWuble = isPinPlusWuble();
        mIsPinPlusCSR = isPinPlusCSR();
    }

    public Type getReaderType() {
        return mReaderType;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public String getMainSoftwareVersion() {
        return mMainSoftwareVersion;
    }

    /**
     * Fixed at construction, since no method here changes either flag afterwards.
     */
    public boolean getIsPinPlusWuble() {
        return mIsPinPlusWuble;
    }

    public boolean getIsPinPlusCSR() {
        return mIsPinPlusCSR;
    }

    /**
     * Delegates to CardReaderHelper with the service UUID; what counts as a match is decided
     * there.
     */
    private boolean isPinPlusWuble() {
        return CardReaderHelper.isPinPlusWuble(getServiceUUID());
    }

    private boolean isPinPlusCSR() {
        return CardReaderHelper.isPinPlusCSR(getServiceUUID());
    }
}
