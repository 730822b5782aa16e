/*
 * Generates identifiers, document codes and an uppercase MD5 hex digest. Each code builder
 * concatenates a fixed prefix, the text from DateTimeUtils.GenerateDateS() and random characters
 * from getRandomString. OA and RA codes take 8 random characters; the AA-prefixed document codes
 * take 7. Nothing checks codes for uniqueness, so two calls that get the same time text differ
 * only in their random tail.
 */
package com.cytarix.pec.util;

import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

/**
 * GUID生成工具
 */
public class GuidUtils {
    /**
     * 生成GUID
     * @return
     */
    public final static String GenerateGUID()
    {
        // A random UUID with its four hyphens removed, which leaves 32 lowercase hex characters.
        // 去掉"-"符号
        return UUID.randomUUID().toString().replace("-","");
    }
    /**
     * 生成订单号 OA+当前时间+8位随机字符
     * @return
     */
    public final static String OrderCode()
    {
        // The code is the prefix, then the time text, then the random tail, e.g. "OA" + time +
        // "aZ3k9Qx2".
        String head = "OA";
        String strRandom = getRandomString(8);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成退单单号 RA+当前时间+8位随机字符
     * @return
     */
    public final static String BackOrderCode()
    {
        // Same layout as OrderCode, with the RA prefix.
        String head = "RA";
        String strRandom = getRandomString(8);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }


    /**
     * 获取指定长度的随机字符串
     * @param length
     * @return
     */
    public static String getRandomString(int length){
        // 62 symbols: lowercase letters, uppercase letters and digits. nextInt(62) picks each one
        // uniformly; a length of 0 or below yields an empty string.
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // A fresh Random is created on every call.
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
    /**
     * 生成单据编码AAC+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getPurchaseCode() {
        // The document-code methods share one pattern and differ only in the three-letter prefix;
        // each adds 7 random characters.
        String head = "AAC";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }
    /**
     * 生成单据编码AAP+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getDeliveryCode() {
        String head = "AAP";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAT+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getVariationCode() {
        String head = "AAT";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAB+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getReturnCode() {
        String head = "AAB";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAS+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getScrappedCode() {
        String head = "AAS";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAW+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getSpecialWaitScrappedCode() {
        String head = "AAW";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAN+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getSpecialScrappedCode() {
        String head = "AAN";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAR+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getRepairCode() {
        String head = "AAR";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAX+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getRejectCode() {
        String head = "AAX";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * 生成单据编码AAL+当前时间+7长度的随机字符
     *
     * @return
     */
    public static String getLostCode() {
        String head = "AAL";
        String strRandom = getRandomString(7);
        //取当前时间
        String time = DateTimeUtils.GenerateDateS();
        StringBuilder orderCode = new StringBuilder();
        orderCode.append(head).append(time).append(strRandom);
        return orderCode.toString();
    }

    /**
     * MD5摘要，返回大写十六进制字符串
     *
     * @param source
     * @return
     */
    public final static String MD5(String source) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };
        try {
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently under a different charset. A null source throws inside the try, so the
            // method returns null.
            byte[] strTemp = source.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            // MD5 produces 16 bytes, so the result is 32 hex characters.
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int, and & 0xf keeps only the high nibble.
                // For example, byte 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and
                // masking yields 10, so the output is 'A' followed by 'B'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must handle null.
        return null;
    }
}
