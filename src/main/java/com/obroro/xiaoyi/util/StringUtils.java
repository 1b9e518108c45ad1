package com.obroro.xiaoyi.util;

public class StringUtils {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean checkMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * An 18-character resident ID number whose last character (digit or upper-case X) matches
     * the check code of the first 17 digits.
     */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return idCard.charAt(17) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * A Bluetooth address in the form the adapter accepts (upper-case hex), e.g.
     * "00:11:22:AA:BB:CC".
     */
    public static boolean checkMac(String mac) {
        return mac != null && mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}");
    }

    /**
     * The phone number with its middle four digits hidden: 138****5678.
     */
    public static String getBarrierPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
