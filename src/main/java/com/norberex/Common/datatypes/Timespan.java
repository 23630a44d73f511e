package com.norberex.Common.datatypes;

public class Timespan {


    private final long _m;

    public Timespan(long milliseconds) {

        _m = milliseconds;
    }

    private String convertMillisecondsToString(long milliseconds) {
        double totalSec = (double) milliseconds / 1000;
        int sec = (int) (totalSec % 60);
        int min = (int) (totalSec / 60);

        String string = String.format("%02d", min)+ ":" +  String.format("%02d", sec);

        return string;
    }
    @Override
    public String toString() {
        return convertMillisecondsToString( _m);
    }


    public long getMilliseconds() {
        return _m;
    }

    public double getTotalSeconds() {
        return (double) _m / (double) 1000;
    }

    public double getTotalMinutes() {
        return (double) _m / (double) (60 * 1000);
    }

    public double getTotalHours() {
        return (double) _m / (double) (60 * 60 * 1000);
    }


    public int getHours() {
        return (int) (_m / (60 * 60 * 1000));
    }

    public int getMinutes() {
        return (int) ((_m / (60 * 1000)) % 60);
    }

    public int getSeconds() {
        return (int) (_m / 1000) % 60;
    }
}
