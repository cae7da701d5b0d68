/*
 * Entry points for QR code and barcode work with ZXing. The four startScan overloads funnel into
 * launch, which starts ScanActivity for a result from an Activity or support Fragment and attaches
 * ScanOptions under the "options" extra when given. createQrCode renders text to a black-and-white
 * bitmap. decodePath loads a downsampled bitmap from a file and hands it to decodeBitmap, which
 * converts the pixels to luminance and calls decode. Failures in these steps are printed or
 * swallowed and surface as null.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@NBSInstrumented
public class QrCodeUtils {
    /**
     * Private constructor; the class is used only through its static methods.
     */
    private QrCodeUtils() {
    }

    // 针对activity
    public static void startScan(Activity activity, int requestCode) {
        launch(activity, requestCode, null);
    }

    // 自定义options
    public static void startScan(Activity activity, int requestCode, ScanOptions options) {
        launch(activity, requestCode, options);
    }

    // 针对Fragment
    public static void startScan(Fragment fragment, int requestCode) {
        launch(fragment, requestCode, null);
    }

    // 自定义options
    public static void startScan(Fragment fragment, int requestCode, ScanOptions options) {
        launch(fragment, requestCode, options);
    }

    /**
     * The target is typed Object so one body serves both kinds of overload. A target that is
     * neither an Activity nor a Fragment builds no intent, and nothing starts. The result arrives
     * in the target's onActivityResult with requestCode.
     */
    private static void launch(Object target, int requestCode, ScanOptions options) {
        try {
            Intent intent = null;
            if (target instanceof Activity) {
                intent = new Intent((Activity) target, ScanActivity.class);
            } else if (target instanceof Fragment) {
                intent = new Intent(((Fragment) target).getContext(), ScanActivity.class);
            }
            if (intent != null) {
                if (options != null) {
                    // Without options no "options" extra is added, so the extra is absent rather
                    // than null.
                    intent.putExtra("options", options);
                }
                // Starting through the Fragment itself sends the result to the fragment rather
                // than to its host activity.
                if (target instanceof Activity) {
                    ((Activity) target).startActivityForResult(intent, requestCode);
                } else if (target instanceof Fragment) {
                    ((Fragment) target).startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            // Exceptions from building or starting the intent are printed and no scan starts; the
            // caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when encoding or bitmap allocation throws, e.g. for content ZXing cannot
     * encode.
     */
    public static Bitmap createQrCode(String content, int size) {
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size);

            // Dimensions are read back from the matrix rather than assumed to equal size.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and clear ones opaque white, stored row
                        // by row: with width 300, pixel (5, 2) lands at index 605.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            // ARGB_8888 holds the full-alpha colours written above.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Null when the image cannot be loaded, is recycled, or holds no readable code.
     */
    public static Result decodePath(String picPath) {
        Bitmap scanBitmap = loadScaledBitmap(picPath);
        if (scanBitmap != null && !scanBitmap.isRecycled()) {
            return decodeBitmap(scanBitmap);
        }
        return null;
    }


    /**
     * 识别一副图片，图片必须不大，否则可能导致解析速度减慢,甚至OOM
     *
     * @param bitmap bitmap
     * @return result
     */
    public static Result decodeBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // 配置感兴趣的参数
            Map<DecodeHintType, Object> decodeHits = new HashMap<>();
            // The hints restrict the reader to the formats returned by DecodeFormats.getFormats().
            Vector<BarcodeFormat> decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormats.getFormats());
            decodeHits.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // One int per pixel: a 1920 by 1080 bitmap needs 2,073,600 ints, about 8 MB.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // The luminance source turns ARGB pixels into grey levels, and HybridBinarizer
            // thresholds them into black and white for the reader.
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            return decode(decodeHits, new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source)));

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private static Result decode(Map<DecodeHintType, Object> decodeHits, BinaryBitmap binaryBitmap) {
        Result kResult = null;
        try {
            // A fresh reader is made per call, and decodeWithState uses the hints set just before
            // it. When no code is found ZXing throws; the catch turns that into null.
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(decodeHits);
            kResult = multiFormatReader.decodeWithState(binaryBitmap);
        } catch (Throwable t) {
            t.printStackTrace();
            // 解析可能出错比如字有点漂，虽然图片是一样
        }
        return kResult;
    }

    /**
     * 获取合适的图片，太大可能遇到OOM
     */
    private static Bitmap loadScaledBitmap(String picPath) {
        // Two passes over the file: the first, with inJustDecodeBounds, fills only outWidth and
        // outHeight and returns no bitmap; the second decodes with the chosen inSampleSize.
        Bitmap scanBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // RGB_565 stores 2 bytes per pixel, half of what ARGB_8888 needs.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            scanBitmap = NBSBitmapFactoryInstrumentation.decodeFile(picPath, options);
            int bmWidth = options.outWidth;
            int bmHeight = options.outHeight;

            // The sample size follows the longer side. An unreadable file reports -1 dimensions,
            // falls into the first branch, and the second decode returns null.
            int maxSide = Math.max(bmWidth, bmHeight);

            if (maxSide <= 1920) {// 二维码图片最大宽<=1920,采样率设置为1
                options.inSampleSize = 1;
            } else if (maxSide <= 3840) {// 二维码图片最大宽>1920<=3840,采样率设置为2
                options.inSampleSize = 2;
            } else if (maxSide <= 7680) {// 二维码图片最大宽>3840<=7680,采样率设置为4
                options.inSampleSize = 4;
            } else {// 二维码图片最大宽>7680,采样率设置为8
                options.inSampleSize = 8;
            }

            // Halving once keeps the shorter side from falling much below 360 px. A 4000 by 1000
            // image gets 4 from its long side, but 1000 / 4 = 250 is under 360, so the size drops
            // to 2 and the decoded bitmap is about 2000 by 500. A 3000 by 3000 image keeps 2 and
            // decodes at 1500 by 1500.
            int minSize = Math.min(bmWidth, bmHeight);

            // 确保解析后的图像最小边不小于360px
            if (minSize / options.inSampleSize < 360 && options.inSampleSize >= 2) {
                options.inSampleSize = options.inSampleSize / 2;
            }

            options.inJustDecodeBounds = false;
            scanBitmap = NBSBitmapFactoryInstrumentation.decodeFile(picPath, options);// 生成的位图Bitmap

        } catch (Throwable t) {
            // 可能遇到OOM，或者其他未知异常
        }
        // Null when decoding fails or throws, including out-of-memory errors, which are swallowed.
        return scanBitmap;
    }
}
