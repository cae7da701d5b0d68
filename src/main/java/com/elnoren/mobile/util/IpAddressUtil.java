package com.elnoren.mobile.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * IP地址工具类
 *
 */
public class IpAddressUtil {

    private final static String IP_REGEX = "((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3})";

    public static final int IP_CLASS_A = 1;
    public static final int IP_CLASS_B = 2;
    public static final int IP_CLASS_C = 3;
    public static final int IP_CLASS_D = 4;

    private static int[] classARange = new int[]{0, 0};

    static {
        classARange[0] = ipToInt("1.0.0.1");
        classARange[1] = ipToInt("126.255.255.254");
    }

    private static int[] classBRange = new int[]{0, 0};

    static {
        classBRange[0] = ipToInt("128.0.0.1");
        classBRange[1] = ipToInt("191.255.255.254");
    }

    private static int[] privateRange = new int[]{0, 0};

    static {
        privateRange[0] = ipToInt("192.168.0.0");
        privateRange[1] = ipToInt("192.168.255.255");
    }

    private static int CLASS_A_MASK = 0;

    static {
        CLASS_A_MASK = ipToInt("255.0.0.0");
    }

    private static int CLASS_B_MASK = 0;
    static {
        CLASS_B_MASK = ipToInt("255.255.0.0");
    }

    private static int CLASS_C_MASK = 0;
    static {
        CLASS_C_MASK = ipToInt("255.255.255.0");
    }

    /**
     * Mask used by the instance methods.
     */
    private int mask = 0;

    public IpAddressUtil(){
        mask = ipToInt("255.255.255.0");
    }

    public IpAddressUtil(String mask){
        this.mask = ipToInt(mask);
        if(this.mask == 0){
            throw new UnknownError();
        }
    }

    public int getMask() {
        return mask;
    }

    public boolean isSameSubnet(String ip1, String ip2){
        return isSameSubnetWithMask(ip1, ip2, mask);
    }

    public static boolean isSameSubnetWithMask(String ip1, String ip2, int mask){
        if (!isValidIp(ip1)) {
            return false;
        }
        if (!isValidIp(ip2)) {
            return false;
        }
        return (ipToInt(ip1) & mask) == (ipToInt(ip2) & mask);
    }

    public static boolean isSameSubnetAuto(String ip1, String ip2){
        return isSameSubnetWithMask(ip1, ip2, getDefaultMask(ip1));
    }

    //主机和desIp是否属于同一网段，boolean
    public static boolean isSameSubnetAsHost(String desIp){
        String hostIp = com.gartetor.util.NetworkUtil.getHostIp();
        System.out.println("============hostIp:" + hostIp);
        return isSameSubnetWithMask(hostIp, desIp, getDefaultMask(hostIp));
    }

    public int maskAddress(String desIp){
        return ipToInt(desIp) & mask;
    }

    public static int applyMask(String desIp, int mask){
        return ipToInt(desIp) & mask;
    }

    // 判断字符串是否是一个IP地址
    public static boolean isValidIp(String ip) {
        return matchesRegex(ip, IP_REGEX);
    }

    // 传入的字符串是否符合传入的正则表达式
    private static boolean matchesRegex(String ip, String regx) {
        if (ip == null) {
            return false;
        }
        return Pattern.matches(regx, ip.trim());
    }

    // 比较两个IP地址的大小
    public static int compareIp(String ip1, String ip2) {
        long intip1 = ipToInt(ip1) & 0xFFFFFFFFL;
        long intip2 = ipToInt(ip2) & 0xFFFFFFFFL;
        if (intip1 > intip2) return -1;
        if (intip1 < intip2) return 1;
        return 0;
    }

    public static int getAddressClass(String ip) {
        int ipAddress = ipToInt(ip);

        if (ipAddress >= privateRange[0] && ipAddress <= privateRange[1]) {
            return IP_CLASS_C;
        }

        if (ipAddress >= classBRange[0] && ipAddress <= classBRange[1]) {
            return IP_CLASS_B;
        }

        if (ipAddress >= classARange[0] && ipAddress <= classARange[1]) {
            return IP_CLASS_A;
        }

        return IP_CLASS_D;
    }

    /**
     * Class D and any unknown value get the /24 mask.
     */
    public static int getDefaultMask(String ip){
        int addressClass = getAddressClass(ip);
        switch (addressClass){
            case IP_CLASS_A:
                return CLASS_A_MASK;
            case IP_CLASS_B:
                return CLASS_B_MASK;
            case IP_CLASS_C:
                return CLASS_C_MASK;
            case IP_CLASS_D:// 不支持
            default:
                return CLASS_C_MASK;
        }
    }

    public static String getDefaultMaskString(String ip){
        return intToIp(getDefaultMask(ip));
    }


    /**
     * Shifts each octet down and masks it with 0xFF, which also drops the sign bits of negative
     * ints: -256 (0xFFFFFF00) gives 255.255.255.0.
     */
    public static String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i & 0xFF);
    }

    public static String bytesToIp(byte[] bytes) {
        return (bytes[0] & 0xFF) + "." + (bytes[1] & 0xFF) + "." + (bytes[2] & 0xFF) + "." + (bytes[3] & 0xFF);
    }

    public static int ipToInt(String ip) {
        byte[] bytes = ipToBytes(ip);
        if (bytes.length < 4) {
            return 0;
        }
        return bytes[3] & 0xFF | (bytes[2] << 8) & 0xFF00 | (bytes[1] << 16) & 0xFF0000 | (bytes[0] << 24) & 0xFF000000;
    }

    /**
     * Produces one byte per dot-separated part, each kept to its low 8 bits ("300" becomes 44).
     * Any parse failure, including null or an empty part, returns four zero bytes, which ipToInt
     * turns into 0.
     */
    public static byte[] ipToBytes(String ip) {
        try {
            String[] ipArr = ip.split("\\.");// 因为"."是特殊的，所以要用"\\."转译
            byte[] result = new byte[ipArr.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (byte) (Integer.parseInt(ipArr[i]) & 0xFF);
            }
            return result;
        }catch(Exception e){
            return new byte[4];
        }
    }

    /**
     * The inner break stops only the current interface's scan. The result is therefore the first
     * non-loopback IPv4 address of the last interface that has one, or null when there is none or
     * listing fails.
     */
    public static String getLocalIp() {
        String ip = null;// 找不到时返回null
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();// 遍历所用的网络接口
            while (e.hasMoreElements()) {// 判断是否还有下一个接口
                Enumeration<InetAddress> enumIpAddr = e.nextElement().getInetAddresses();//得到网络接口的地址
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress addr = enumIpAddr.nextElement();
                    if (!(addr instanceof Inet6Address)
                            && !"127.0.0.1".equals(addr.getHostAddress())) {
                        ip = addr.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e2) {
            e2.printStackTrace();
        }

        return ip;
    }
}
