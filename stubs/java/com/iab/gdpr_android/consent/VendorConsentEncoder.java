/*
 * Writes each field big-endian into a bit array of 173 header bits plus one per vendor, rounded up
 * to whole bytes (maxVendorId 10 gives 183 bits, so 184 bits and 23 bytes), then base64-encodes
 * those bytes.
 */
package com.iab.gdpr_android.consent;

import android.util.Base64;

/**
 * Stand-in for the IAB TCF v1 consent library: writes a consent as a v1.1 consent string (the
 * vendors as a bit field), web-safe base64 without padding.
 */
public class VendorConsentEncoder {
    public static String toBase64String(VendorConsent consent) {
        int length = 173 + consent.maxVendorId;
        boolean[] bits = new boolean[(length + 7) / 8 * 8];
        int offset = 0;
        offset = write(bits, offset, 6, 1);
        offset = write(bits, offset, 36, consent.created.getTime() / 100);
        offset = write(bits, offset, 36, consent.lastUpdated.getTime() / 100);
        offset = write(bits, offset, 12, consent.cmpId);
        offset = write(bits, offset, 12, consent.cmpVersion);
        offset = write(bits, offset, 6, consent.consentScreenId);
        offset = write(bits, offset, 6, consent.consentLanguage.charAt(0) - 'a');
        offset = write(bits, offset, 6, consent.consentLanguage.charAt(1) - 'a');
        offset = write(bits, offset, 12, consent.vendorListVersion);
        for (int purpose = 1; purpose <= 24; purpose++) {
            bits[offset++] = consent.allowedPurposeIds.contains(purpose);
        }
        offset = write(bits, offset, 16, consent.maxVendorId);
        bits[offset++] = false;
        for (int vendor = 1; vendor <= consent.maxVendorId; vendor++) {
            bits[offset++] = consent.allowedVendorIds.contains(vendor);
        }
        byte[] bytes = new byte[bits.length / 8];
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                bytes[i / 8] |= (byte) (0x80 >>> (i % 8));
            }
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static int write(boolean[] bits, int offset, int size, long value) {
        for (int i = 0; i < size; i++) {
            bits[offset + i] = ((value >>> (size - 1 - i)) & 1) == 1;
        }
        return offset + size;
    }
}
