/*
 * Converts between scale bytes and their hex text. bytesToHexString and hexStringToBytes undo each
 * other, apart from letter case. Calling calcSmallModeData and then hexStrToFloat reads a
 * little-endian 4-byte field as a float, as their two examples chain.
 */
package com.solberix.bluetoothle;

/**
 * 十六进制字符串与字节、浮点数之间的转换
 */
public class StringMath {

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字节数组转十六进制字符串，每个字节两位小写，例如 {0x64, 0x95} 得到 "6495"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift undoes sign extension, so the byte -107 (0x95) gives 9 and
            // then 5 rather than a negative index.
            sb.append(HEX[(b >> 4) & 0x0f]);
            sb.append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组，每两位一个字节，大小写均可，例如 "6495" 得到 {0x64, 0x95}
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Odd-length input drops its last digit, and a pair that is not hex throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 小端转大端：按字节倒序，例如 "00008d42" 得到 "428d0000"
     */
    public static String calcSmallModeData(String hex) {
        StringBuilder sb = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * 8位十六进制（大端）按 IEEE 754 单精度转浮点数，例如 "428d0000" 得到 70.5
     */
    public static float hexStrToFloat(String hex) {
        // Parsing as a long accepts values above 7fffffff, such as c28d0000, which the int cast
        // turns into the negative float -70.5.
        return Float.intBitsToFloat((int) Long.parseLong(hex, 16));
    }
}
