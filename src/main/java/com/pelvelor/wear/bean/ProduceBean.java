/*
 * Parcelable holder for an integer count and an operation code string, so it can travel in Bundles
 * and Intents; the Parcel constructor and CREATOR rebuild it on the receiving side.
 */
package com.pelvelor.wear.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProduceBean implements Parcelable {
    private int count;
    private String opCode;

    public ProduceBean() {
    }

    protected ProduceBean(Parcel in) {
        count = in.readInt();
        opCode = in.readString();
    }

    public static final Creator<ProduceBean> CREATOR = new Creator<ProduceBean>() {
        @Override
        public ProduceBean createFromParcel(Parcel in) {
            return new ProduceBean(in);
        }

        @Override
        public ProduceBean[] newArray(int size) {
            return new ProduceBean[size];
        }
    };

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor, count first and
        // then opCode, or the values come back corrupted.
        parcel.writeInt(count);
        parcel.writeString(opCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
