package com.elnoren.scan;

import com.google.zxing.Result;

/**
 * Reads a QR code or barcode from a picture file (see QrCodeUtils.decodePath); null when the file
 * holds none.
 */
public final class QrDecoder {

    private QrDecoder() {
    }

    public static Result decode(String path) {
        return QrCodeUtils.decodePath(path);
    }
}
