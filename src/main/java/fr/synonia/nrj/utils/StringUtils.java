/*
 * Hashing and text helpers: SHA-1, SHA-256 and MD5 digests rendered as lowercase hex, a keyed
 * SHA-1 of a string, an ASCII-only encoding for analytics labels, word capitalization and string
 * joining. Every digest becomes two hex characters per byte, through the nibble loop in
 * digestToHex, the zero-padding in bytesToHex or the inline loop in md5. The methods share no
 * state.
 */
package fr.synonia.nrj.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

public final class StringUtils {
    private StringUtils(){}
    /**
     * ISO-8859-1 gives exactly one byte per char, with unmappable chars becoming '?', so
     * a.length() equals the byte count passed to update. The result is 40 hex chars, and null
     * input throws NullPointerException.
     */
    public static String SHA1(String a) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(a.getBytes("iso-8859-1"), 0, a.length());
        return digestToHex(digest.digest());
    }

    /**
     * Masking with 0xFF turns the signed byte into 0..255 before formatting, and single-digit
     * results get a leading zero: 0x0A becomes "0a", so each byte yields exactly two chars.
     */
    private static String bytesToHex(byte[] in) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < in.length; i++) {
            String h = Integer.toHexString(in[i] & 0xFF);
            if (h.length() == 1)
                buf.append('0');
            buf.append(h);
        }
        return buf.toString();
    }
    /**
     * Builds the hex string by hand, high nibble first. For example, byte 0xAB yields "ab" and
     * byte 0x05 yields "05".
     */
    private static String digestToHex(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte currentByte : digest) {
            // We take 2 times the 4-bits (nibbles) from the current byte
            for (int i=0; i<2; i++) {
                int nibble;
                // On the first iteration we take the "left nibble", and on
                // the second we take the "right nibble". This is a simple
                // shift-right operation
                if (i==0) {
                    // currentByte is sign-extended to int before the shift, so the mask is
                    // required: for 0xAB (-85) the shift gives 0x0FFFFFFA, and & 0x0f keeps 0xA.
                    nibble=(currentByte >>> 4) & 0x0f;
                } else {
                    nibble=currentByte & 0x0f; // This is easier to understand. Just use a bitwise "AND" operator
                }
                // if the current nibble is a number between 0 and 9, transform it to the correct character
                if (nibble >= 0 && nibble <= 9) {
                    nibble += 0x30; // Digits in the ASCII table starts at 0x30. So we just need to add this
                } else {
                    // if it's a number between 10 and 15, transform it to a character between a and f
                    // Lower caps letters in the ASCII table starts at 0x61,
                    // so we just take the value of the first character, add it to the "nibble" value decremented by 10
                    nibble = nibble - 10 + 0x61;
                }
                builder.append((char) nibble); // we cast the "nibble" integer to get the correct ASCII character
            }
        }
        return builder.toString();
    }

    /**
     * Turns free text into a label made only of ASCII letters, digits, ':' and '_'. Whitespace
     * becomes '_', the listed accented letters lose their accent, and the euro, dollar and pound
     * signs become EUR, USD and GBP. Example: "Été 2€" becomes "Été_2€", then "Ete_2€", then
     * "Ete_2EUR". Null input throws.
     */
    public static String XitiEncode(String p){
        p = p.replace(" ","_").replace("\r","_").replace("\n","_").replace("\t", "_");

        p=p.replace("é", "e");
        p=p.replace("É", "E");
        p=p.replace("è", "e");
        p=p.replace("È", "E");
        p=p.replace("ê", "e");
        p=p.replace("Ê", "E");
        p=p.replace("ë", "e");
        p=p.replace("Ë", "E");

        p=p.replace("€","EUR");
        p=p.replace("$","USD");
        p=p.replace("£","GBP");

        p=p.replace("à", "a");
        p=p.replace("À", "A");
        p=p.replace("î", "i");
        p=p.replace("Î", "I");
        p=p.replace("ï", "i");
        p=p.replace("Ï", "I");
        p=p.replace("û", "u");
        p=p.replace("Û", "U");
        p=p.replace("ü", "u");
        p=p.replace("Ü", "U");
        p=p.replace("ù", "u");
        p=p.replace("Ù", "U");

        p=p.replace(" ","_").replace("\r","_").replace("\n","_").replace("\t", "_");

        // This pass repeats the earlier substitutions, which change nothing on text already
        // replaced. It also covers á, â, ã, ä, å, ý, ÿ, ö, õ, ô and ç.
        p=p.replace("é", "e");
        p=p.replace("É", "E");
        p=p.replace("è", "e");
        p=p.replace("È", "E");
        p=p.replace("ê", "e");
        p=p.replace("Ê", "E");
        p=p.replace("ë", "e");
        p=p.replace("Ë", "E");

        p=p.replace("€","EUR");
        p=p.replace("$","USD");
        p=p.replace("£","GBP");

        p=p.replace("à", "a");
        p=p.replace("À", "A");
        p=p.replace("á", "a");
        p=p.replace("Á", "A");
        p=p.replace("â", "a");
        p=p.replace("Â", "A");
        p=p.replace("ã", "a");
        p=p.replace("Ã", "A");
        p=p.replace("ä", "a");
        p=p.replace("Ä", "A");
        p=p.replace("å", "a");
        p=p.replace("Å", "A");

        p=p.replace("î", "i");
        p=p.replace("Î", "I");
        p=p.replace("ï", "i");
        p=p.replace("Ï", "I");

        p=p.replace("ý", "y");
        p=p.replace("Ý", "Y");
        p=p.replace("ÿ", "y");
        p=p.replace("Ÿ", "Y");

        p=p.replace("û", "u");
        p=p.replace("Û", "U");
        p=p.replace("ü", "u");
        p=p.replace("Ü", "U");
        p=p.replace("ù", "u");
        p=p.replace("Ù", "U");

        p=p.replace("ö", "o");
        p=p.replace("Ö", "O");
        p=p.replace("õ", "o");
        p=p.replace("Õ", "O");
        p=p.replace("ô", "o");
        p=p.replace("Ô", "O");

        p=p.replace("ç", "c");
        p=p.replace("Ç", "C");

        // Runs last so the transliterations above are already applied. Each remaining character
        // outside the class, such as '-', an apostrophe or 'ñ', becomes one '_'.
        p=p.replaceAll("[^a-zA-Z0-9:]", "_");

        return p;
    }

    /**
     * Lower-cases the phrase, splits it on single spaces, skips the empty pieces left by repeated
     * spaces and upper-cases each word's first letter. Every word, the last included, is followed
     * by one space: "hELLO  world" gives "Hello World ". Null or empty input returns null.
     */
    public static String capitalizeStrings(String phrase) {
        if(!TextUtils.isEmpty(phrase)) {
            String[] array = phrase.toLowerCase().split(" ");
            StringBuilder strBuild = new StringBuilder();
            for (String i : array) {
                if (i.isEmpty()) continue;
                String firstCaracter = i.substring(0, 1).toUpperCase();
                String retreat = i.substring(1).toLowerCase();
                i = firstCaracter + retreat;
                strBuild.append(i + " ");
            }
            return strBuild.toString();
        }
        return null;
    }

    /**
     * Upper-cases only the first char and leaves the rest unchanged. str must be non-null and
     * non-empty, or charAt(0) throws.
     */
    public static String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as
            // encoded in that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Left-pads each byte to two hex digits, giving 32 chars in total.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get an empty string instead of an
        // exception.
        return "";
    }

    /**
     * Appends the fixed key to s before hashing with SHA1, so equal inputs always give the same
     * 40-char hex value. If hashing fails, s itself is returned unhashed.
     */
    public static String dmpHashMail(String s) {
        try {
            final String key = "YOUR_DMP_HASH_SALT";
            return SHA1(s+key);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }

    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashing UTF-8 bytes gives the same 64-char hex result for the same text on every
            // device.
            byte[] hash = digest.digest(base.getBytes(Charset.forName("UTF-8")));
            return bytesToHex(hash);
        } catch (NoSuchAlgorithmException e){
            throw new RuntimeException("Huh, SHA-256 should be supported?", e);
        }
    }

    /**
     * Prefixes each element with the delimiter, then removes the first match: ["a","b"] with ","
     * builds ",a,b" and returns "a,b". An empty list gives "". replaceFirst reads delimiter as a
     * regular expression.
     */
    public static String join(ArrayList<String> s, String delimiter) {
        String output = "";
        for (Iterator<String> iter = s.iterator(); iter.hasNext(); ) {
            output += delimiter + iter.next();
        }

        return output.replaceFirst(delimiter, "");
    }
}
