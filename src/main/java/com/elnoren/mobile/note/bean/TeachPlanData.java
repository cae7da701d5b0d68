/*
 * Pairs a TeachPlan with an OperationAuth and parcels both as nested Parcelables.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.OperationAuth;

public class TeachPlanData implements Parcelable {
    private TeachPlan plan;
    private OperationAuth operation;

    public TeachPlan getPlan() {
        return plan;
    }

    public void setPlan(TeachPlan plan) {
        this.plan = plan;
    }

    public OperationAuth getOperation() {
        return operation;
    }

    public void setOperation(OperationAuth operation) {
        this.operation = operation;
    }

    /**
     * This protected constructor is the only one the class declares. Outside this package and its
     * subclasses, instances therefore come from CREATOR. It reads plan and then operation,
     * matching writeToParcel.
     */
    protected TeachPlanData(Parcel in) {
        this.plan = in.readParcelable(TeachPlan.class.getClassLoader());
        this.operation = in.readParcelable(OperationAuth.class.getClassLoader());
    }

    public static final Creator<TeachPlanData> CREATOR = new Creator<TeachPlanData>() {
        @Override
        public TeachPlanData createFromParcel(Parcel source) {
            return new TeachPlanData(source);
        }

        @Override
        public TeachPlanData[] newArray(int size) {
            return new TeachPlanData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its data and accepts null for
        // either field. The order here must match the constructor.
        dest.writeParcelable(this.plan, flags);
        dest.writeParcelable(this.operation, flags);
    }
}
