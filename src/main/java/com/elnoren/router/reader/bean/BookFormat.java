/*
 * Parcelable value that names a book format by its dotted extension, such as ".epub". Format
 * strings from callers may be dotted or bare and are matched without regard to case. get turns
 * such a string into an instance whose stored string is the dotted constant. The static is* checks
 * test a string directly, and the instance is* methods apply them to the stored string. Parcelling
 * writes and reads that single string.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 书籍格式
 */
public class BookFormat implements Parcelable {
    /**
     * Bare extensions; the dotted forms below are built from them, so ".pdf" and "pdf" stay in
     * step.
     */
    public static final String FORMAT_EPUB2 = "epub";
    public static final String FORMAT_PDF2 = "pdf";
    public static final String FORMAT_TXT2 = "txt";
    public static final String FORMAT_PDG2 = "pdg";
    public static final String FORMAT_PDZ2 = "pdz";
    public static final String FORMAT_PDZX2 = "pdzx";
    public static final String FORMAT_EPUB = "." + FORMAT_EPUB2;
    public static final String FORMAT_PDF = "." + FORMAT_PDF2;
    public static final String FORMAT_TXT = "." + FORMAT_TXT2;
    public static final String FORMAT_PDG = "." + FORMAT_PDG2;
    public static final String FORMAT_PDZ = "." + FORMAT_PDZ2;
    public static final String FORMAT_PDZX = "." + FORMAT_PDZX2;

    /**
     * Holds a dotted constant when built by get or the factories; a parcel restores whatever
     * string was written.
     */
    private final String format;

    private BookFormat(String format) {
        this.format = format;
    }

    /**
     * Returns a new instance holding the dotted form: "PDF" or ".Pdf" give pdf() holding ".pdf".
     * "doc" or null match nothing and give null, since equalsIgnoreCase(null) is false.
     */
    public static BookFormat get(String format) {
        if (FORMAT_EPUB.equalsIgnoreCase(format) || FORMAT_EPUB2.equalsIgnoreCase(format)) {
            return epub();
        }
        if (FORMAT_TXT.equalsIgnoreCase(format) || FORMAT_TXT2.equalsIgnoreCase(format)) {
            return txt();
        }
        if (FORMAT_PDF.equalsIgnoreCase(format) || FORMAT_PDF2.equalsIgnoreCase(format)) {
            return pdf();
        }
        if (FORMAT_PDG.equalsIgnoreCase(format) || FORMAT_PDG2.equalsIgnoreCase(format)) {
            return pdg();
        }
        if (FORMAT_PDZ.equalsIgnoreCase(format) || FORMAT_PDZ2.equalsIgnoreCase(format)) {
            return pdz();
        }
        if (FORMAT_PDZX.equalsIgnoreCase(format) || FORMAT_PDZX2.equalsIgnoreCase(format)) {
            return pdzx();
        }
        return null;
    }

    /**
     * Each factory call makes a new object and equals is not overridden, so two instances of the
     * same format are not equal; the is* methods compare by content.
     */
    public static BookFormat epub() {
        return new BookFormat(FORMAT_EPUB);
    }

    public static BookFormat pdf() {
        return new BookFormat(FORMAT_PDF);
    }

    public static BookFormat txt() {
        return new BookFormat(FORMAT_TXT);
    }

    public static BookFormat pdg() {
        return new BookFormat(FORMAT_PDG);
    }

    public static BookFormat pdz() {
        return new BookFormat(FORMAT_PDZ);
    }

    public static BookFormat pdzx() {
        return new BookFormat(FORMAT_PDZX);
    }

    /**
     * Accepts the dotted or bare form in any case, e.g. "EPUB" and ".epub"; null gives false.
     */
    public static boolean isEpub(String format) {
        return FORMAT_EPUB.equalsIgnoreCase(format) || FORMAT_EPUB2.equalsIgnoreCase(format);
    }

    public static boolean isPdf(String format) {
        return FORMAT_PDF.equalsIgnoreCase(format) || FORMAT_PDF2.equalsIgnoreCase(format);
    }

    public static boolean isTxt(String format) {
        return FORMAT_TXT.equalsIgnoreCase(format) || FORMAT_TXT2.equalsIgnoreCase(format);
    }

    public static boolean isPdg(String format) {
        return FORMAT_PDG.equalsIgnoreCase(format) || FORMAT_PDG2.equalsIgnoreCase(format);
    }

    public static boolean isPdz(String format) {
        return FORMAT_PDZ.equalsIgnoreCase(format) || FORMAT_PDZ2.equalsIgnoreCase(format);
    }

    public static boolean isPdzx(String format) {
        return FORMAT_PDZX.equalsIgnoreCase(format) || FORMAT_PDZX2.equalsIgnoreCase(format);
    }

    /**
     * Instance checks reuse the static ones on the stored string.
     */
    public boolean isEpub() {
        return isEpub(format);
    }

    public boolean isPdf() {
        return isPdf(format);
    }

    public boolean isTxt() {
        return isTxt(format);
    }

    public boolean isPdg() {
        return isPdg(format);
    }

    public boolean isPdz() {
        return isPdz(format);
    }

    public boolean isPdzx() {
        return isPdzx(format);
    }


    /**
     * Reads the one string that writeToParcel writes; the two must stay matched in order and
     * count.
     */
    protected BookFormat(Parcel in) {
        this.format = in.readString();
    }

    public static final Creator<BookFormat> CREATOR = new Creator<BookFormat>() {
        @Override
        public BookFormat createFromParcel(Parcel in) {
            return new BookFormat(in);
        }

        @Override
        public BookFormat[] newArray(int size) {
            return new BookFormat[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.format);
    }
}
