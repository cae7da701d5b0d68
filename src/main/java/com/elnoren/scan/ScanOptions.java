/*
 * Immutable pair of scanner flags, manual input and choosing from the gallery, built through
 * Builder and passed as a Parcelable. QrCodeUtils puts it into the intent under "options". Each
 * flag is parcelled as one byte, input first and then choose.
 */
package com.elnoren.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanOptions implements Parcelable {
    private final boolean input;
    private final boolean choose;

    private ScanOptions(Builder builder) {
        input = builder.input;
        choose = builder.choose;
    }

    protected ScanOptions(Parcel in) {
        // Reads the bytes in the order writeToParcel writes them; a non-zero byte means true.
        input = in.readByte() != 0;
        choose = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (input ? 1 : 0));
        dest.writeByte((byte) (choose ? 1 : 0));
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel in) {
            return new ScanOptions(in);
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };

    public boolean isInput() {
        return input;
    }

    public boolean isChoose() {
        return choose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Builder {
        boolean input;
        /**
         * Defaults: input off, choose on.
         */
        boolean choose = true;

        public Builder() {
        }

        // 构造方法
        public Builder(ScanOptions options) {
            // A null source keeps those defaults; otherwise both flags are copied, so an existing
            // options object can be altered and rebuilt.
            if (options != null) {
                input = options.input;
                choose = options.choose;
            }
        }

        // 设置是否允许手动输入二维码/条形码
        public Builder setInput(boolean input) {
            this.input = input;
            return this;
        }

        // 设置是否允许打开图库
        public Builder setChoose(boolean choose) {
            this.choose = choose;
            return this;
        }

        /**
         * The result copies the builder's current values, so later setter calls do not change it.
         */
        public ScanOptions build() {
            return new ScanOptions(this);
        }
    }
}
