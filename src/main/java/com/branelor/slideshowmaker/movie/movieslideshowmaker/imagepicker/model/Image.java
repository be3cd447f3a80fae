package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of the media store. It is Parcelable because the picked images travel back to the
 * caller in the result Intent.
 */
public class Image implements Parcelable {

    private final long mId;
    private final String mName;
    private final String mPath;

    public Image(long id, String name, String path) {
        mId = id;
        mName = name;
        mPath = path;
    }

    protected Image(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mPath = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Two images are the same photo when they have the same file path, so a selected image is found
     * again (and removed) through a copy made from another query or a parcel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        return mPath.equals(((Image) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mPath);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
