package com.elnoren.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The code formats the scanner looks for: QR and data-matrix codes, and the product and book
 * barcodes (ISBN as EAN-13) and the common 1D codes.
 */
public final class DecodeFormats {

    private static final Collection<BarcodeFormat> FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));

    private DecodeFormats() {
    }

    public static Collection<BarcodeFormat> getFormats() {
        return FORMATS;
    }
}
