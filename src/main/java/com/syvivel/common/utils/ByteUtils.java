/*
 * Static helpers converting between ints, longs, single bytes, hex text and byte arrays. Two int
 * layouts coexist: byteArrayToInt and intToByteArray put the most significant byte first, while
 * int2byte, byte2int, intToByte4 and byte4ToInt put the least significant byte first, so their
 * pairs must not be mixed.
 */
package com.syvivel.common.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtils {

    // byte[]长度至少为4
    public static int byteArrayToInt(byte[] b) {
        // Masking each byte with 0xFF stops sign extension; {0x12, 0x34, 0x56, 0x78} gives
        // 0x12345678, and bytes past index 3 are ignored.
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public static byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    // long转byte[]
    public static byte[] longToBytes(long x) {
        // ByteBuffer defaults to big-endian, so the most significant byte lands at index 0.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return buffer.array();
    }

    // byte[]转long
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        ((Buffer) buffer).clear();
        // Exactly 8 bytes are needed: more overflow the buffer on put, and fewer leave getLong
        // short of data so it throws.
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).flip();
        return buffer.getLong();
    }

    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            // Single-digit values get a leading zero; {0x0F, (byte)0xA0} becomes "0F A0" after
            // uppercasing and trimming the trailing space.
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    public static byte[] hexStr2Bytes(String src) {
        if (src == null || src.equals("")) {
            return null;
        }
        // 每两个字符描述一个字节
        int m = 0, n = 0;
        // An odd trailing character is dropped; "1a2B" is uppercased and yields {0x1A, 0x2B}.
        int l = src.length() / 2;
        src = src.toUpperCase();
        byte[] ret = new byte[l];
        char[] cs = src.toCharArray();
        for (int i = 0; i < l; i++) {
            // m为高4bit部分，n为低4bit部分
            m = i * 2;
            n = m + 1;
            // cs[m]<<4让m这部分bit左移4位，空出的低4位加上cs[n]
            ret[i] = (byte) (charToByte(cs[m]) << 4 | charToByte(cs[n]));
        }
        return ret;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    public static byte[] int2byte(int intValue) {
        byte[] b = new byte[4];
        b[0] = (byte) (intValue & 0xff);
        b[1] = (byte) ((intValue >> 8) & 0xff);
        b[2] = (byte) ((intValue >> 16) & 0xff);
        b[3] = (byte) (intValue >>> 24);
        return b;
    }

    public static int byte2int(byte[] b) {

        // Shifting b[2] left 24 and then unsigned-right 8 clears its sign bits: (byte)0x80 becomes
        // 0x80000000, then 0x00800000.
        int b23 = b[2] << 24 >>> 8;

        int b01 = (b[0] & 0xff) | ((b[1]) << 8 & 0xff00);

        return (b[3] << 24) | b23 | b01;

    }

    public static byte[] intToByte4(int integer) {    // 此方法是将int数据类型转换为byte数组，原理：将int数据中的四个byte取出，分别存储
        byte[] byteArray = new byte[4];
        byteArray[0] = (byte) (integer & 0xFF);
        byteArray[1] = (byte) (((integer & 0xFF00) >> 8));
        byteArray[2] = (byte) (((integer & 0xFF0000) >> 16));
        byteArray[3] = (byte) (((integer & 0xFF000000) >> 24));
        return byteArray;
    }

    public static int byte4ToInt(byte[] bytes) {    // 此方法时将一个byte数组转换为一个int数值，实现原理是byte数据库向左移位的过程
        int addr = bytes[0] & 0xFF;
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 16) & 0xFF0000);
        addr |= ((bytes[3] << 24) & 0xFF000000);
        return addr;
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }


    /**
     * 将byte类型转换成int类型
     * */
    public static int byteToInt(byte b) {
        // Masking with 0xFF maps negative bytes to 128..255, so (byte)0xFF gives 255.
        return b & 0xFF;
    }

    /**
     * 将int类型转换成byte类型
     * */
    public static byte intToByte(int x) {
        return (byte) x;
    }

}
