/*
 * Works on scale frames held as hex strings. A caller runs isDataIntact first, then isSure, then
 * parseBluetoothData, because the last two read the length byte and index into the string with no
 * bounds checks, so short input throws. Outgoing user info is built as bytes and turned into hex
 * by StringMath.
 */
package com.solberix.bluetoothle;

/**
 * 蓝牙秤数据帧的校验、解析与组帧。
 * 帧格式（十六进制）：64 95 | 长度L | 命令 | L个字节的数据 | 校验和，
 * 校验和为从长度字节到数据末尾所有字节之和的低8位。
 * 命令：A1 秤请求用户信息，A2 下发用户信息，CC 体重与阻抗数据。
 */
public class BlueToothMath {

    private static final String FRAME_HEAD = "6495";
    private static final int CMD_REQUEST_INFO = 0xA1;
    private static final int CMD_USER_INFO = 0xA2;
    private static final int CMD_BODY_DATA = 0xCC;

    public interface BluetoothParseReadDataListener {
        /**
         * 秤请求用户信息（身高、性别、年龄）
         */
        void readDataRequestInfo();

        /**
         * 体重与阻抗数据，hexData 为从 6495 开始的整帧
         */
        void readDataBodyImpedance(String hexData);
    }

    /**
     * 数据是否已包含一整帧：以 6495 开头，且长度够帧头、长度、命令、数据和校验和
     */
    public static boolean isDataIntact(String hex) {
        // The first eight hex digits are the head, length and command bytes, and input shorter
        // than that cannot be sized.
        if (hex == null || hex.length() < 8 || !hex.startsWith(FRAME_HEAD)) {
            return false;
        }
        // Longer input also passes, so bytes of a following frame may trail, and
        // parseBluetoothData cuts off only the first frame.
        return hex.length() >= frameLength(hex) * 2;
    }

    /**
     * 校验和是否正确（数据须已完整）
     */
    public static boolean isSure(String hex) {
        int length = byteAt(hex, 2);
        int sum = 0;
        // Sums from the length byte at index 2 up to the last data byte at index 3+L, which covers
        // length, command and data.
        for (int i = 2; i < 4 + length; i++) {
            sum += byteAt(hex, i);
        }
        // Example: for 64 95 05 A2 00 01 AA 01 1E, the bytes from index 2 sum to 0x171, so the
        // checksum byte must be 0x71.
        return (sum & 0xff) == byteAt(hex, 4 + length);
    }

    /**
     * 按命令分发第一帧；未知命令不回调
     */
    public static void parseBluetoothData(String hex, BluetoothParseReadDataListener listener) {
        int command = byteAt(hex, 3);
        String frame = hex.substring(0, frameLength(hex) * 2);
        if (command == CMD_REQUEST_INFO) {
            listener.readDataRequestInfo();
        } else if (command == CMD_BODY_DATA) {
            listener.readDataBodyImpedance(frame);
        }
    }

    /**
     * 组下发用户信息的帧：用户编号（2字节，高位在前）、身高 cm、性别、年龄
     */
    public static String getUserInfoForBluetooth(int userCode, int height, int gender, int age) {
        // Each cast keeps only the low 8 bits, so a height of 300 is sent as 44, and a userCode
        // above 65535 loses its upper bits.
        byte[] payload = {(byte) (userCode >> 8), (byte) userCode, (byte) height, (byte) gender, (byte) age};
        byte[] frame = new byte[5 + payload.length];
        frame[0] = 0x64;
        frame[1] = (byte) 0x95;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) CMD_USER_INFO;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        for (int i = 2; i < 4 + payload.length; i++) {
            sum += frame[i] & 0xff;
        }
        // getUserInfoForBluetooth(1, 170, 1, 30) gives 649505a20001aa011e71, the same checksum
        // that isSure checks.
        frame[4 + payload.length] = (byte) sum;
        return StringMath.bytesToHexString(frame);
    }

    /**
     * 整帧字节数：帧头2 + 长度1 + 命令1 + 数据L + 校验和1
     */
    private static int frameLength(String hex) {
        return 5 + byteAt(hex, 2);
    }

    private static int byteAt(String hex, int index) {
        return Integer.parseInt(hex.substring(index * 2, index * 2 + 2), 16);
    }
}
