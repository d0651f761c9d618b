/*
 * Converts between int values and 4-byte big-endian arrays, and longs into zero-padded hex
 * strings.
 */
package net.cylalix.app.country.im;

public class NumberUtils {

    /**
     * Pads the hex form to at least 12 characters, e.g. 255 gives "0000000000ff"; longer values
     * such as negatives stay unpadded.
     */
    private static String Long2String(Long value){
        StringBuilder sb = new StringBuilder();
        String tmp = Long.toHexString(value);
        if(tmp.length() < 12){
            for(int i = 0; i < 12 - tmp.length(); i++){
                sb.append("0");
            }
        }
        sb.append(tmp);
        return sb.toString();
    }


    /**
     * 字节数据转整数
     */

    public static int byte4ToInt(byte[] b) {

        // Reads only the first four bytes, so a shorter array throws
        // ArrayIndexOutOfBoundsException; {0,0,1,2} gives 258.
        int[] a = new int[4];
        // 因为byte 是有符号数据，在计算机在处理8位时，往往采用补码形式处理，其范围是[-128,127]，所以，如果直接转换将负值转换回复的时候，往往是错误的
        // 取反负数所以在这里消除负数符号的影响


        a[0] = b[0] & 0xff;
        a[1] = b[1] & 0xff;
        a[2] = b[2] & 0xff;
        a[3] = b[3] & 0xff;
        // 将每个字节调整到它应该所处的位置

        a[0] = a[0] << 24;
        a[1] = a[1] << 16;
        a[2] = a[2] << 8;
        // 获取整数的最终值
        int result = a[0] | a[1] | a[2] | a[3];


        return result;

    }

    /**
     * 整数转字节数据
     */

    public static byte[] intToByte4(int n) {

        byte[] b = new byte[4];

        int m = 255;
        // m=[00000000,00000000,00000000,11111111]右移8n位再与m做&运算，就能将对应的位数复制到byte[]数组中。
        for (int i = 0; i < 4; i++) {
            // Takes the most significant byte first, e.g. 258 gives {0,0,1,2}, the inverse of
            // byte4ToInt.
            int k = (n >> 8 * (3 - i)) & m;
            b[i] = (byte) k;

        }
        return b;

    }
}
