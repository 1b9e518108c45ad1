package com.obroro.xiaoyi.controller.bluetooth;

/**
 * Reads a BLE advertisement: a run of AD structures, each one length byte (covering the type and
 * the data), one type byte and the data.
 */
public class ParseLeAdvData {

    /**
     * Returns the data of the first structure of the given type (0xFF: manufacturer data), or
     * null when there is none. A zero length, or a structure running past the end, ends the
     * advertisement.
     */
    public static byte[] adv_report_parse(short type, byte[] adv_data) {
        int i = 0;
        while (i < adv_data.length) {
            int length = adv_data[i] & 0xFF;
            if (length == 0 || i + length >= adv_data.length) {
                return null;
            }
            if ((adv_data[i + 1] & 0xFF) == type) {
                byte[] data = new byte[length - 1];
                System.arraycopy(adv_data, i + 2, data, 0, length - 1);
                return data;
            }
            i += length + 1;
        }
        return null;
    }
}
