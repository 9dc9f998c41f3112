/*
 * Carries ten metric URL strings and moves them through a Parcel, so they can travel in an Intent.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them. Adding
 * or reordering a field on one side only shifts every later value. getProgress maps a mark number
 * to one of the five progress fields.
 */
package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video ad's metric URLs: the progress marks (start, quartiles, completion), playback duration,
 * pause, resume, collapse and interaction. Passed to the video player in its intent.
 */
public class AdMetricValues implements Parcelable {
    public String start;
    public String first_quartile;
    public String midpoint;
    public String third_quartile;
    public String completion;
    public String playback_duration;
    public String pause;
    public String resume;
    public String collapse;
    public String interaction;

    /**
     * Leaves every metric null until the fields are set.
     */
    public AdMetricValues() {
    }

    /**
     * Used by CREATOR; null strings come back as null, because writeString and readString carry
     * nulls.
     */
    protected AdMetricValues(Parcel in) {
        start = in.readString();
        first_quartile = in.readString();
        midpoint = in.readString();
        third_quartile = in.readString();
        completion = in.readString();
        playback_duration = in.readString();
        pause = in.readString();
        resume = in.readString();
        collapse = in.readString();
        interaction = in.readString();
    }

    public String getPlayback_duration() {
        return playback_duration;
    }

    public String getResume() {
        return resume;
    }

    public String getCollapse() {
        return collapse;
    }

    /** The metric of progress mark 0 to 4 (start, 25, 50, 75 and 100 percent). */
    public String getProgress(int mark) {
        // Any mark outside 0 to 3, negatives and 5 included, falls to completion; getProgress(-1)
        // returns completion.
        switch (mark) {
            case 0:
                return start;
            case 1:
                return first_quartile;
            case 2:
                return midpoint;
            case 3:
                return third_quartile;
            default:
                return completion;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor field for field.
        dest.writeString(start);
        dest.writeString(first_quartile);
        dest.writeString(midpoint);
        dest.writeString(third_quartile);
        dest.writeString(completion);
        dest.writeString(playback_duration);
        dest.writeString(pause);
        dest.writeString(resume);
        dest.writeString(collapse);
        dest.writeString(interaction);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    /**
     * Android finds this by the required name CREATOR; newArray returns an array of null slots.
     */
    public static final Creator<AdMetricValues> CREATOR = new Creator<AdMetricValues>() {
        @Override
        public AdMetricValues createFromParcel(Parcel in) {
            return new AdMetricValues(in);
        }

        @Override
        public AdMetricValues[] newArray(int size) {
            return new AdMetricValues[size];
        }
    };
}
