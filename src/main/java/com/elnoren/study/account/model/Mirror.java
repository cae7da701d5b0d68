/*
 * Carries six domain strings as a Parcelable, one per service area named by its field. Each value
 * is written and read with writeString and readString in the same fixed order. Getters and setters
 * pass the strings through unchanged.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mirror implements Parcelable {

    /**
     * All six fields are Strings and may be null. writeString and readString preserve null across
     * the Parcel.
     */
    private String StatisticalWebDomain;
    private String Passport2Domain;
    private String CourseDomain;
    private String FanyaAppDomain;
    private String StudyStatisticalDomain;
    private String MoocDomain;


    /**
     * The only declared constructor, reached through CREATOR, including when UnitConfigInfo calls
     * readParcelable. Every field is a String, so reordering these reads would raise no error and
     * would silently assign one domain's value to another field.
     */
    protected Mirror(Parcel in) {
        StatisticalWebDomain = in.readString();
        Passport2Domain = in.readString();
        CourseDomain = in.readString();
        FanyaAppDomain = in.readString();
        StudyStatisticalDomain = in.readString();
        MoocDomain = in.readString();
    }

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence runs from StatisticalWebDomain through MoocDomain and must mirror the
     * constructor's reads one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.StatisticalWebDomain);
        dest.writeString(this.Passport2Domain);
        dest.writeString(this.CourseDomain);
        dest.writeString(this.FanyaAppDomain);
        dest.writeString(this.StudyStatisticalDomain);
        dest.writeString(this.MoocDomain);
    }

    /**
     * readParcelable locates this field by name to rebuild a nested Mirror.
     */
    public static final Creator<Mirror> CREATOR = new Creator<Mirror>() {
        @Override
        public Mirror createFromParcel(Parcel in) {
            return new Mirror(in);
        }

        @Override
        public Mirror[] newArray(int size) {
            return new Mirror[size];
        }
    };

    public String getStatisticalWebDomain() {
        return StatisticalWebDomain;
    }

    public void setStatisticalWebDomain(String StatisticalWebDomain) {
        this.StatisticalWebDomain = StatisticalWebDomain;
    }

    public String getPassport2Domain() {
        return Passport2Domain;
    }

    public void setPassport2Domain(String Passport2Domain) {
        this.Passport2Domain = Passport2Domain;
    }

    public String getCourseDomain() {
        return CourseDomain;
    }

    public void setCourseDomain(String CourseDomain) {
        this.CourseDomain = CourseDomain;
    }

    public String getFanyaAppDomain() {
        return FanyaAppDomain;
    }

    public void setFanyaAppDomain(String FanyaAppDomain) {
        this.FanyaAppDomain = FanyaAppDomain;
    }

    public String getStudyStatisticalDomain() {
        return StudyStatisticalDomain;
    }

    public void setStudyStatisticalDomain(String StudyStatisticalDomain) {
        this.StudyStatisticalDomain = StudyStatisticalDomain;
    }

    public String getMoocDomain() {
        return MoocDomain;
    }

    public void setMoocDomain(String MoocDomain) {
        this.MoocDomain = MoocDomain;
    }
}
