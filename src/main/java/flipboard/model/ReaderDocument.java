/*
 * Carries an article's URL, title and author between Android components as a Parcelable.
 * writeToParcel writes the three strings, the Parcel constructor reads them back, and CREATOR lets
 * Android rebuild instances and arrays.
 */
package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article prepared for reader mode: where it came from and what it is called.
 */
public class ReaderDocument implements Parcelable {
    public String url;
    public String title;
    public String author;

    public ReaderDocument(String url, String title, String author) {
        this.url = url;
        this.title = title;
        this.author = author;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Reordering either side would
     * swap values between fields.
     */
    protected ReaderDocument(Parcel in) {
        url = in.readString();
        title = in.readString();
        author = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(author);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<ReaderDocument> CREATOR = new Creator<ReaderDocument>() {
        @Override
        public ReaderDocument createFromParcel(Parcel in) {
            return new ReaderDocument(in);
        }

        @Override
        public ReaderDocument[] newArray(int size) {
            return new ReaderDocument[size];
        }
    };
}
