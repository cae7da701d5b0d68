/*
 * Builds QR code bitmaps with ZXing, drawing black modules on white in ARGB_8888. createGroupQr
 * writes a small JSON object with a uuid and an expiry time, encrypts and encodes it through
 * ActivityUtils, and puts PREFIX_GROUP and the download URL in front. The other create methods
 * either add a prefix or pass the text through. encodeQr uses the writer's default settings, while
 * createQrWithHints sets UTF-8 and level-H error correction and crops off the white border.
 * Failures end in a null bitmap rather than a thrown exception.
 */
package com.elnoren.mobile.group.util;

import android.graphics.Bitmap;

import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {
    public static int qrCounter = 0; // 共享的全局变量
    public static final String PREFIX_GROUP = "GROUP:";
    public static final String PREFIX_SIGNIN = "SIGNIN:";
    public static final String PREFIX_USER_INFO = "userInfoQR:";
    public static final String PREFIX_SEAT = "seatQR:";
    public static final String PREFIX_INVITE_CODE = "userInviteCodeQR:";
    public static final String WEIXIN_URL = "http://weixin.qq.com/q";
    /**
     * The URL ends in "d=", so the encoded payload appended in createGroupQr becomes the value of
     * d.
     */
    private static final String APP_DOWNLOAD_URL = "mc.m.app.example/other/app/10050.html?d=";

    public static Bitmap createGroupQr(String uuid, long expireTime, int imgSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Example: uuid "ab" and expireTime 10 give {"c":"ab","t":"10"} once the trailing comma is
        // removed.
        sb.append(jsonField("c", uuid));
        sb.append(jsonField("t", "" + expireTime));
        // Each jsonField result ends in a comma, and this drops the one left by the last pair.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        Bitmap bmp = null;
        try {
            // Any failure in encrypting, encoding or drawing the QR code is logged, and the
            // caller gets null.
            byte[] cipherData = ActivityUtils.encrypt("YOUR_KEY", sb.toString());
            String result = ActivityUtils.encode(cipherData);
            // The QR text is the group prefix, then the download URL, then the encoded ciphertext.
            bmp = encodeQr(PREFIX_GROUP + APP_DOWNLOAD_URL + result, imgSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static Bitmap createUserInfoQr(String inviteCode, int imgSize) {
        Bitmap bmp = null;
        try {
            bmp = encodeQr(PREFIX_USER_INFO + inviteCode, imgSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
    public static Bitmap createQr(String simpleEnc, int imgSize) {
        Bitmap bmp = null;
        try {
            bmp = encodeQr(simpleEnc, imgSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Unlike the other create methods, this one returns null without logging when it catches an
     * exception.
     */
    public static Bitmap createSquareQr(String simpleEnc, int imgSize) {
        Bitmap bmp = null;
        try {
            bmp = createQrWithHints(simpleEnc, imgSize, imgSize);
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Only WriterException is caught here. Other exceptions reach the caller, and the create
     * methods above catch them.
     */
    public static Bitmap encodeQr(String qrCodeStr, int imgSize) {
        try {
            Bitmap bmp = null;
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            // The width and height are read back from the matrix below rather than assumed to
            // equal imgSize.
            BitMatrix bitMatrix = qrCodeWriter.encode(qrCodeStr, BarcodeFormat.QR_CODE, imgSize, imgSize);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Pixels are stored row-major at y * width + x, which matches the stride that
            // setPixels is given.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;//黑色
                    } else {
                        pixels[y * width + x] = 0xffffffff;//白色
                    }
                }
            }
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);

            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "key":"value" followed by a comma, or an empty string when the key is empty. The
     * value is inserted as it is, without escaping.
     */
    private static String jsonField(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(key);
        sb.append("\"");
        sb.append(":");
        sb.append("\"");
        sb.append(value);
        sb.append("\"");
        sb.append(",");
        return sb.toString();
    }

    public static Bitmap createQrWithHints(String qrCodeStr, int width, int height) {
        Bitmap bitmap;
        try {
            // Level H keeps a code readable under the most damage, but it needs more modules for
            // the same text.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCodeWriter writer = new QRCodeWriter();
            // The hints built above set the charset and error correction used by the writer.
            BitMatrix matrix = writer.encode(qrCodeStr, BarcodeFormat.QR_CODE, width, height, hints);
            // The bitmap takes its size from the cropped matrix, so it can come out smaller than
            // the requested width and height.
            matrix = cropMatrix(matrix);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];

            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * matrixWidth + x] = 0xff000000;
                    } else {
                        pixels[y * matrixWidth + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in encoding or drawing yields null.
            return null;
        }
        return bitmap;
    }

    // cuts the white border off by copying only the enclosing rectangle of set bits
    private static BitMatrix cropMatrix(BitMatrix matrix) {
        int[] enclosingRectangle = matrix.getEnclosingRectangle();
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        // getEnclosingRectangle returns left, top, width and height.
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();
        // Bit (left + i, top + j) of the source is copied to (i, j). For a rectangle with left 4
        // and top 4, source column 4 becomes column 0.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(left + i, top + j))
                    newMatrix.set(i, j);
            }
        }
        return newMatrix;
    }
}
