/*
 * Lets any model cross a Parcel by writing its Gson JSON as one string and reading that string
 * back with Gson for the concrete class.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A model that travels in a Parcel as its JSON. */
public abstract class ParcelableModel extends BaseModel implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses BaseModel.toString, so every field Gson serialises is written in a single string
        // rather than one by one.
        dest.writeString(toString());
    }

    /**
     * Each subclass passes its own class, so fromJson builds that exact type.
     */
    static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // Generic arrays can't be created directly, so reflection builds one of the real
                // element type and the cast then holds.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
