/*
 * Wraps a millisecond duration and exposes it as fractional totals, whole hour, minute and second
 * components, or an mm:ss string.
 */
package com.norberex.Common.datatypes;

public class Timespan {


    private final long _milliseconds;

    public Timespan(long milliseconds) {

        _milliseconds = milliseconds;
    }

    /**
     * Minutes are not wrapped at 60, so 3,725,000 ms formats as "62:05"; the seconds part is
     * truncated, not rounded.
     */
    private String convertMillisecondsToString(long milliseconds) {
        double totalSec = (double) milliseconds / 1000;
        int sec = (int) (totalSec % 60);
        int min = (int) (totalSec / 60);

        return String.format("%02d", min)+ ":" +  String.format("%02d", sec);
    }
    @Override
    public String toString() {
        return convertMillisecondsToString( _milliseconds);
    }


    public long getMilliseconds() {
        return _milliseconds;
    }

    public double getTotalSeconds() {
        return (double) _milliseconds / 1000;
    }

    public double getTotalMinutes() {
        return (double) _milliseconds / (60 * 1000);
    }

    public double getTotalHours() {
        return (double) _milliseconds / (60 * 60 * 1000);
    }


    /**
     * Whole hours are not wrapped; with getMinutes and getSeconds, 3,725,000 ms splits into 1, 2
     * and 5.
     */
    public int getHours() {
        return (int) (_milliseconds / (60 * 60 * 1000));
    }

    public int getMinutes() {
        return (int) ((_milliseconds / (60 * 1000)) % 60);
    }

    public int getSeconds() {
        return (int) (_milliseconds / 1000) % 60;
    }
}
