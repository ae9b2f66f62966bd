// Stand-in for the Samsung Accessory SDK: why the accessory service can't be used on this device.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public static final int VENDOR_NOT_SUPPORTED = 0, DEVICE_NOT_SUPPORTED = 1, LIBRARY_NOT_INSTALLED = 2,
            LIBRARY_UPDATE_IS_REQUIRED = 3, LIBRARY_UPDATE_IS_RECOMMENDED = 4;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
