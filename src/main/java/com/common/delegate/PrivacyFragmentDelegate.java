/*
 * Collects device identifiers for a privacy screen: the Wi-Fi MAC address as reported by the
 * system and its SHA-1 digest as lowercase hex, returned as two captioned strings in that order.
 */
package com.common.delegate;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.common.fragment.BaseFragment;

import java.security.MessageDigest;
import java.util.ArrayList;

public class PrivacyFragmentDelegate {


    private BaseFragment fragment;

    public PrivacyFragmentDelegate(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }


    /**
     * Needs the fragment attached to an activity to reach the Wi-Fi service.
     */
    public ArrayList<String> getPrivacyIDs(){
        ArrayList<String> values = new ArrayList<>();

        WifiManager manager = (WifiManager) fragment.getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        values.add("MAC:\n" + address);

        values.add("Hashed MAC:\n"+ getMacAddressSHA1(address));


        return values;
    }


    /**
     * Any failure, including a null address, is caught and yields "Unavailable" instead of a
     * digest.
     */
    public static String getMacAddressSHA1(String macAddress) {

        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            // Encodes as ISO-8859-1, one byte per character, so the string length equals the byte
            // count.
            crypt.update(macAddress.getBytes("iso-8859-1"), 0, macAddress.length());
            byte[] sha1hash = crypt.digest();
            sha1 = convertToHex(sha1hash);
        } catch (Exception e) {
            e.printStackTrace();
            sha1 = "Unavailable";
        }
        return sha1;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, so a 20-byte SHA-1 gives 40
     * characters.
     */
    private static String convertToHex(byte[] data) {

        StringBuilder buf = new StringBuilder();
        for (byte byteData : data) {

            // The mask removes sign extension: byte 0xFF becomes int -1, and after the shift and
            // mask gives 15, written as 'f'.
            int halfbyte = (byteData >>> 4) & 0x0F;
            int two_halfs = 0;

            // high nibble first, then low nibble
            do {
                // Digits 0 to 9 map to '0'–'9' and 10 to 15 map to 'a'–'f'; byte 0x3F gives "3f".
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = byteData & 0x0F;

            } while (two_halfs++ < 1);

        }

        return buf.toString();
    }

}
