/*
 * Carries a score record as a Parcelable: two doubles (the average and the user's own score) plus
 * a nested ScoreRange of two floats. Each class writes its fields in writeToParcel and reads them
 * back in the same order in its Parcel constructor. The outer class writes the range as a nested
 * parcelable, so reading it back needs a class loader that can find ScoreRange. Each class has a
 * CREATOR that rebuilds instances.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The score of a topic or reply: the average, the current user's own score and the range a score
 * may take.
 */
public class ScoreItem implements Parcelable {

    /**
     * The lowest and highest score a user may give.
     */
    public static class ScoreRange implements Parcelable {
        /**
         * The bounds are floats while the scores in ScoreItem are doubles, so comparing a score
         * with the range widens the bound to double.
         */
        private float minscore;
        private float maxscore;

        public ScoreRange() {
        }

        public float getMinscore() {
            return minscore;
        }

        public void setMinscore(float minscore) {
            this.minscore = minscore;
        }

        public float getMaxscore() {
            return maxscore;
        }

        public void setMaxscore(float maxscore) {
            this.maxscore = maxscore;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Min is written before max, and the Parcel constructor reads them back in that order.
            dest.writeFloat(this.minscore);
            dest.writeFloat(this.maxscore);
        }

        protected ScoreRange(Parcel in) {
            this.minscore = in.readFloat();
            this.maxscore = in.readFloat();
        }

        public static final Creator<ScoreRange> CREATOR = new Creator<ScoreRange>() {
            @Override
            public ScoreRange createFromParcel(Parcel source) {
                return new ScoreRange(source);
            }

            @Override
            public ScoreRange[] newArray(int size) {
                return new ScoreRange[size];
            }
        };
    }

    private double avg_score;
    private double my_score;
    /**
     * Can be null: writeParcelable and readParcelable carry a null through, so readers must check
     * before using it.
     */
    private ScoreRange scoreRange;

    public ScoreItem() {
    }

    public double getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public double getMy_score() {
        return my_score;
    }

    public void setMy_score(double my_score) {
        this.my_score = my_score;
    }

    public ScoreRange getScoreRange() {
        return scoreRange;
    }

    public void setScoreRange(ScoreRange scoreRange) {
        this.scoreRange = scoreRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.avg_score);
        dest.writeDouble(this.my_score);
        // writeParcelable records the class name with the data, which is why the constructor
        // passes ScoreRange's class loader when reading.
        dest.writeParcelable(this.scoreRange, flags);
    }

    protected ScoreItem(Parcel in) {
        this.avg_score = in.readDouble();
        this.my_score = in.readDouble();
        // Must stay the last read, matching the last write in writeToParcel.
        this.scoreRange = in.readParcelable(ScoreRange.class.getClassLoader());
    }

    public static final Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel source) {
            return new ScoreItem(source);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };
}
