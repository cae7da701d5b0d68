package com.elnoren.mobile.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of parcelable or serializable objects, made by writing them out and reading them back.
 */
public class ObjectCopier {

    /** A deep copy of the object, or null when it can be neither parcelled nor serialized. */
    public static Object copy(Object object) {
        if (object instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable((Parcelable) object, 0);
                parcel.setDataPosition(0);
                return parcel.readParcelable(object.getClass().getClassLoader());
            } catch (Exception e) {
                return null;
            } finally {
                parcel.recycle();
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
