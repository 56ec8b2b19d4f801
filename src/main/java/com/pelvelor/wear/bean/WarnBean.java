/*
 * Parcelable record of one alarm, holding its info text, time text and equipment text.
 * WarnActivity fills it from JSON with Gson by field name and passes lists of it through a Bundle.
 */
package com.pelvelor.wear.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WarnBean implements Parcelable {
    private String warnInfo;
    private String warnTime;
    private String warnEq;

    public WarnBean() {
    }

    protected WarnBean(Parcel in) {
        warnInfo = in.readString();
        warnTime = in.readString();
        warnEq = in.readString();
    }

    public static final Creator<WarnBean> CREATOR = new Creator<WarnBean>() {
        @Override
        public WarnBean createFromParcel(Parcel in) {
            return new WarnBean(in);
        }

        @Override
        public WarnBean[] newArray(int size) {
            return new WarnBean[size];
        }
    };

    public String getWarnInfo() {
        return warnInfo;
    }

    public void setWarnInfo(String warnInfo) {
        this.warnInfo = warnInfo;
    }

    /**
     * WarnActivity shows only the part from index 11 on.
     */
    public String getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(String warnTime) {
        this.warnTime = warnTime;
    }

    public String getWarnEq() {
        return warnEq;
    }

    public void setWarnEq(String warnEq) {
        this.warnEq = warnEq;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // These three writes must stay in the same order as the reads in the Parcel constructor:
        // warnInfo, then warnTime, then warnEq.
        parcel.writeString(warnInfo);
        parcel.writeString(warnTime);
        parcel.writeString(warnEq);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
