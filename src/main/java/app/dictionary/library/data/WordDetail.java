/*
 * Carries one dictionary entry between activities as a Parcelable. writeToParcel writes the four
 * strings, then the id, then the timestamp. The Parcel constructor reads them back in that same
 * order through the main constructor, so the two must always change together.
 */
package app.dictionary.library.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry handed to OneWordActivity under WordDetail.class.getCanonicalName(). wordSource is
 * non-null only when the entry was opened from the search list, which records it in history.
 */
public class WordDetail implements Parcelable {
    public final String word;
    public final String definition;
    public final String wordSource;
    public final String favoriteState;
    public final int wordId;
    public final long timestamp;

    public WordDetail(String word, String definition, String wordSource, String favoriteState,
                      int wordId, long timestamp) {
        this.word = word;
        this.definition = definition;
        this.wordSource = wordSource;
        this.favoriteState = favoriteState;
        this.wordId = wordId;
        this.timestamp = timestamp;
    }

    /**
     * Each read must line up with its write; writeString and readString carry null through, so a
     * null wordSource or favoriteState stays null.
     */
    protected WordDetail(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(definition);
        dest.writeString(wordSource);
        dest.writeString(favoriteState);
        dest.writeInt(wordId);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this static field by its name to rebuild a WordDetail from a Parcel, so it
     * must stay public and named CREATOR.
     */
    public static final Creator<WordDetail> CREATOR = new Creator<WordDetail>() {
        @Override
        public WordDetail createFromParcel(Parcel in) {
            return new WordDetail(in);
        }

        @Override
        public WordDetail[] newArray(int size) {
            return new WordDetail[size];
        }
    };
}
