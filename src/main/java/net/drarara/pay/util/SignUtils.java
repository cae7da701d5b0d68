package net.drarara.pay.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Signs pay requests and checks the server's answers: sign(content, key) is the lower-case MD5 hex
 * of content + "&key=" + key; signParams signs the parameters sorted by name as "k1=v1&k2=v2"
 * (empty values and "sign" itself left out).
 */
public class SignUtils {

    public static String sign(String content, String key) {
        return md5Hex((content == null ? "" : content) + "&key=" + (key == null ? "" : key));
    }

    public static String signParams(Map<String, String> params, String key) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            String value = params.get(name);
            if ("sign".equals(name) || value == null || value.length() == 0) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(name).append('=').append(value);
        }
        return sign(content.toString(), key);
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
