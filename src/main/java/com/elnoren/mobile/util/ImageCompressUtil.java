/*
 * Shrinks and reorients image files for upload. Each compress path decodes with a sample size
 * based on the shorter side, reads the EXIF rotation, scales through BitmapUtil so the shorter
 * side fits a limit, and writes a JPEG under a CachePaths name. On any failure, or when the image
 * needs no scaling, it returns the source path instead. Other helpers read the GL maximum texture
 * size once at class load to clamp display sizes, build multipart bodies from bitmaps, save Base64
 * data to files, and copy Glide downloads to a path, reporting the result through LiveData.
 */
package com.elnoren.mobile.util;

import android.annotation.TargetApi;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * 类似微信的图片压缩。
 * 长宽大于720的按照720等比例缩放，压缩率为60。
 * 若有必要可以增加压缩后图片尺寸与最大图片尺寸的比较，在这里不做多余的判断了。
 *
 */
@NBSInstrumented
public class ImageCompressUtil {

    /**
     * Limit for the shorter side on the upload path: decodeSampledBitmap subsamples against it,
     * scaleBitmap scales down to it, and it is part of the upload cache key.
     */
    private static final int MAX_SIDE = 720;

    /**
     * Encodes the bitmap as JPEG at quality 60 in memory and wraps the bytes in a multipart body
     * named with a random UUID. The bitmap is recycled before returning, so the caller must not
     * draw or reuse it afterwards. The body gets its bytes from toByteArray before the stream is
     * closed.
     */
    public static ContentBody toMultipartBody(Bitmap bitmap) {
        ByteArrayOutputStream baos = compressToJpegStream(bitmap);
        String uniqueId = UUID.randomUUID().toString();
        ContentBody body = new ByteArrayBody(baos.toByteArray(), uniqueId);
        bitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Returns a JPEG of the image with its shorter side cut to 720 at quality 60. It returns the
     * given path unchanged when the path is not a regular file, decoding fails, no scaling is
     * needed or writing fails. Because a cached file is reused when it exists, repeated calls for
     * the same unchanged file do the work once.
     */
    public static String compressImageForUpload(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return path;
        }
        // The cache key includes the modification time, so an edited source file gets a new cache
        // entry rather than reusing the stale one, and the side and quality, so the other sizes
        // (compressImageToSize) and the original (fixImageOrientation) keep files of their own.
        String cachePath = CachePaths.getImagePath(path + "_" + file.lastModified() + "_" + MAX_SIDE + "_" + 60);
        // An empty cache path only skips the lookup; opening a stream on it below then throws, and
        // the source path is returned.
        if (!TextUtils.isEmpty(cachePath)) {
            File cachedFile = new File(cachePath);
            if (cachedFile.isFile()) {
                return cachePath;
            }
        }
        Bitmap srcBmp = decodeSampledBitmap(path);
        if (srcBmp == null) {
            return path;
        }
        // The rotation is handed to BitmapUtil together with the scaling, so it takes effect only
        // when scaling happens; an image already within the limit comes back as the source path,
        // unrotated.
        int degree = readExifRotation(path);
        Bitmap dstBmp = scaleBitmap(srcBmp, degree);
        // scaleBitmap returns its own input when nothing exceeds the limit, and that identity is
        // the signal that there is no new file to write.
        if (dstBmp != null && srcBmp != dstBmp) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
                try {
                    dstBmp.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                return cachePath;
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            }
        }
        return path;
    }

    /**
     * Same flow as compressImageForUpload, but with a caller-chosen side limit and JPEG quality;
     * both are in the cache key, so each size and quality has its own cached file.
     */
    public static String compressImageToSize(String path, int maxSide, int quality) {
        File file = new File(path);
        if (!file.isFile()) {
            return path;
        }
        String cachePath = CachePaths.getImagePath(path + "_" + file.lastModified() + "_" + maxSide + "_" + quality);
        if (!TextUtils.isEmpty(cachePath)) {
            File cachedFile = new File(cachePath);
            if (cachedFile.isFile()) {
                return cachePath;
            }
        }
        // maxSide must be positive, since zero divides by zero once the source's shorter side is
        // above it. Example with maxSide 1080 and a 4000x3000 photo: the sample size is 3000 /
        // 1080 = 2, giving a 2000x1500 decode, and scaleBitmapTo then brings the 1500-pixel height
        // down to 1080.
        Bitmap srcBmp = decodeScaledBitmap(path, maxSide);
        if (srcBmp == null) {
            return path;
        }
        int degree = readExifRotation(path);
        Bitmap dstBmp = scaleBitmapTo(srcBmp, maxSide, degree);
        if (dstBmp != null && srcBmp != dstBmp) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
                try {
                    dstBmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                return cachePath;
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            }
        }
        return path;
    }

    /**
     * Like compressImageForUpload, but with no file check and no cache lookup. The cache file is
     * keyed by the path alone, so each call re-encodes and overwrites it, and an edited source
     * reuses the same name. Returns the source path when decoding fails or no scaling is needed.
     */
    public static String compressImageFile(String path) {
        Bitmap srcBmp = decodeSampledBitmap(path);
        if (srcBmp == null) {
            return path;
        }
        int degree = readExifRotation(path);
        Bitmap dstBmp = scaleBitmap(srcBmp, degree);
        if (dstBmp == null || srcBmp == dstBmp) {
            return path;
        }
        String cachePath = CachePaths.getImagePath(path);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(cachePath);
            try {
                dstBmp.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return cachePath;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    // Other names the editor uses: the upload compression, the original image with its
    // orientation fixed, and the EXIF rotation.
    public static String compress(String path) {
        return compressImageForUpload(path);
    }

    public static String prepareOriginal(String path) {
        return fixImageOrientation(path);
    }

    public static int getRotateDegree(String path) {
        return readExifRotation(path);
    }

    /**
     * Writes a copy of the image rotated by its EXIF tag at JPEG quality 100 and returns that
     * copy's path. When the tag gives no rotation, nothing is written and the source path comes
     * back. A cached copy keyed by path and modification time is returned without decoding.
     */
    public static String fixImageOrientation(String path) {
        if(TextUtils.isEmpty(path))
        {
            return path;
        }
        Bitmap bitmap = null;
        String cachePath = null;
        // Paths containing "elnoren" are rotated in place, overwriting the original file at
        // quality 100.
        try {
            //路径含chaoxing时不使用缓存文件，直接在原文件上处理
            if (!path.contains("elnoren")) {
                File file = new File(path);
                if (!file.isFile()) {
                    return path;
                }
                // Unlike the upload keys, this one carries no side or quality, so it differs from
                // the names of the compressed copies.
                cachePath = CachePaths.getImagePath(path + "_" + file.lastModified());
                if (new File(cachePath).isFile()) {
                    return cachePath;
                }
            }
            // The decode is subsampled against 720, so the written copy can be smaller than the
            // source: a 3000x4000 image gets sample size 3000 / 720 = 4 and is decoded at about
            // 750x1000.
            bitmap = decodeSampledBitmap(path);
            if (bitmap == null) {
                return path;
            }
            int degree = readExifRotation(path);
            Matrix matrix = new Matrix();
            if (degree != 0) {
                matrix.postRotate(degree);
                // The path is replaced only when a cache path exists, so paths with the marker are
                // written over in place and returned as given.
                if (!TextUtils.isEmpty(cachePath)) {
                    path = cachePath;
                }
                Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                try {
                    dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // This also runs for every early return inside the try, recycling the decoded bitmap
            // once its rotated copy has been encoded.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }
        return path;
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the three pure rotation values give 90, 180
     * or 270; mirrored orientations, a missing tag (read as -1) or a file ExifInterface cannot
     * open all give 0.
     */
    public static int readExifRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
        }
        int attribute;
        if (exifInterface != null && (attribute = exifInterface.getAttributeInt("Orientation", -1)) != -1) {
            if (attribute == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (attribute == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (attribute == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        }
        return 0;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions; the
     * second decodes pixels with a sample size of shorter side / 720 by integer division, or 1
     * when the shorter side is 720 or less. Example: 1080x1920 gives 1080 / 720 = 1, a full-size
     * decode, and 2000x1500 gives 1500 / 720 = 2. Reaching exactly 720 is left to scaleBitmap, and
     * a file that can't be decoded yields null.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize;
        if (imageHeight < imageWidth) {
            if (imageHeight > MAX_SIDE) {
                inSampleSize = imageHeight / MAX_SIDE;
            } else {
                inSampleSize = 1;
            }
        } else if (imageWidth > MAX_SIDE) {
            inSampleSize = imageWidth / MAX_SIDE;
        } else {
            inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    /**
     * Same two-pass decode as decodeSampledBitmap, with the caller's limit in place of 720;
     * maxSide must be positive.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize;
        if (imageHeight < imageWidth) {
            if (imageHeight > maxSide) {
                inSampleSize = imageHeight / maxSide;
            } else {
                inSampleSize = 1;
            }
        } else if (imageWidth > maxSide) {
            inSampleSize = imageWidth / maxSide;
        } else {
            inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int degree) {
        return scaleBitmapTo(bitmap, MAX_SIDE, degree);
    }

    /**
     * Scales through BitmapUtil toward maxSide on the shorter side and passes the rotation along.
     * It returns the very same instance when the shorter side is already maxSide or less. Example
     * with 720: 1000x800 goes to scaleToHeight, 800x1000 to scaleToWidth, and 600x900 comes back
     * unchanged; a square image takes the width branch.
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int maxSide, int degree) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap dstBmp = bitmap;
        if (height < width) {
            if (height > maxSide) {
                dstBmp = BitmapUtil.scaleToHeight(bitmap, maxSide, degree);
            }
        } else if (width > maxSide) {
            dstBmp = BitmapUtil.scaleToWidth(bitmap, maxSide, degree);
        }
        return dstBmp;
    }

    /**
     * Uses the same quality 60 as the upload files; the stream is returned open for the caller to
     * read and close.
     */
    public static ByteArrayOutputStream compressToJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos;
    }

    /**
     * Fallback used when the GL query yields zero or less.
     */
    private static final int MAX_TEXTURE_LIMIT = 2048;
    /**
     * Set once by the static block below at class load and only read afterwards.
     */
    private static int maxTextureSize;

    static {
        // From API 21 a temporary EGL context is created for the query; below that, GLES10 is
        // asked directly on the calling thread. Because this runs in a static block, the first use
        // of any member of this class, the compression methods included, pays for this query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maxTextureSize = readEglMaxTextureSize();
        } else {
            maxTextureSize = readGlMaxTextureSize();
        }
        if (maxTextureSize <= 0) {
            maxTextureSize = MAX_TEXTURE_LIMIT;
        }
    }

    /**
     * 取得当前OpenGL支持的最大纹理大小
     *
     * @return 最大纹理
     */
    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    /**
     * 读取当前OpenGL支持的最大纹理大小
     *
     * @return 最大纹理
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static int readGlMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * 读取当前OpenGL支持的最大纹理大小
     *
     * @return 最大纹理
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int readEglMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        int[] configurationsAttributes = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configurations = new EGLConfig[1];
        egl.eglChooseConfig(display, configurationsAttributes, configurations, 1, totalConfigurations);
        EGLConfig configuration = configurations[0];

        int[] surfaceAttributes = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, configuration, surfaceAttributes);

        int[] contexAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL14.EGL_NONE
        };
        EGLContext eglContext = egl.eglCreateContext(display, configuration, EGL10.EGL_NO_CONTEXT, contexAttributes);
        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        egl.eglMakeCurrent(display, egl.EGL_NO_SURFACE,
                egl.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, eglSurface);
        egl.eglDestroyContext(display, eglContext);
        egl.eglTerminate(display);

        return maxTextureSize[0];
    }

    //获取按照最大纹理调整后的图片尺寸
    public static int[] getScaledImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;

        return fitToMaxHeight(options.outWidth, options.outHeight);
    }

    /**
     * Returns {width, height} from a bounds-only decode, with no clamping.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;

        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Only the height is checked against the texture limit. When it is over, the height becomes
     * the limit and the width shrinks by the same ratio with integer division. Example with a
     * limit of 4096: 3000x6000 becomes 3000 * 4096 / 6000 = 2048 by 4096.
     */
    public static int[] fitToMaxHeight(int width, int height) {
        int[] size = {width, height};
        if (size[1] > getMaxTextureSize()) {
            size[1] = getMaxTextureSize();
            size[0] = (width * size[1]) / height;
        }
        if (size[1] == 0) {
            size[1] = 1;//防止宽高度为零时出错
        }
        return size;
    }

    /**
     * Returns false for null input or when decoding or writing throws; an existing file at
     * savePath is overwritten.
     */
    public static boolean saveBase64ToFile(String base64, String savePath) {
        boolean isOK = true;
        if (base64 == null) {
            isOK = false;
        } else {
            try {
                byte[] decodedByte = Base64Util.decode(base64);
                for (int i = 0; i < decodedByte.length; i++) {
                    if (decodedByte[i] < 0) {
                        decodedByte[i] += 256;
                    }
                }
                OutputStream out = new FileOutputStream(savePath);
                try {
                    out.write(decodedByte);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                isOK = false;
            }
        }
        return isOK;
    }

    /**
     * 异步下载图片,并返回下后的文件
     */
    public static LiveData<File> downloadImageAsync(final Context context, final String path, String
            imageUrl) {
        if (ActivityUtils.isFinishing(context)) {
            return null;
        }
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        final MutableLiveData<File> liveData = new MutableLiveData<>();
        Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File f, GlideAnimation<? super File> transition) {
                //将加载的图片文件复制到需要保存的路径
                if (f == null || !f.isFile() || !f.exists()) {
                    liveData.postValue(null);
                    return;
                }
                if (StringUtils.isBlank(path)) {
                    liveData.postValue(null);
                    return;
                }
                File dest = new File(path);
                ActivityUtils.copyFile(f, dest);
                liveData.postValue(dest);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoadFailed(Exception e, @Nullable Drawable placeholder) {
                liveData.postValue(null);
            }
        });
        return liveData;
    }
}
