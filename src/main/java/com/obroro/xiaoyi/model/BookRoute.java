/*
 * Serializable record of one booked route: a bike number, start and target coordinates as doubles,
 * and a long timestamp. Every field is set in the constructor and nothing in this class changes it
 * afterwards. There are no setters, and bikeNo has no getter, so it can be read only inside this
 * package.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;

public class BookRoute implements Serializable {
    String bikeNo;
    double mStartlatitue;
    double mStartlongitude;
    double mTargetlatitue;
    double mTargetlongitude;
    long timeStamp;

    public BookRoute(String bikeNo, double mStartlatitue, double mStartlongitude,
                     double mTargetlatitue, double mTargetlongitude, long timeStamp) {
        this.bikeNo = bikeNo;
        this.mStartlatitue = mStartlatitue;
        this.mStartlongitude = mStartlongitude;
        this.mTargetlatitue = mTargetlatitue;
        this.mTargetlongitude = mTargetlongitude;
        this.timeStamp = timeStamp;
    }

    public double getmStartlatitue() {
        return mStartlatitue;
    }

    public double getmStartlongitude() {
        return mStartlongitude;
    }

    public double getmTargetlatitue() {
        return mTargetlatitue;
    }

    public double getmTargetlongitude() {
        return mTargetlongitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
