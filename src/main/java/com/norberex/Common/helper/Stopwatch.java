/*
 * Measures elapsed wall-clock milliseconds between start and stop, with -1 in either field meaning
 * not set.
 */
package com.norberex.Common.helper;

import com.norberex.Common.datatypes.Timespan;

import java.util.Calendar;

public class Stopwatch {
    long _start = -1;
    long _stop = -1;

    public void start() {
        _start = Calendar.getInstance().getTimeInMillis();
        _stop = -1;
    }

    public void stop() {
        _stop = Calendar.getInstance().getTimeInMillis();
    }

    public void reset() {
        _start = -1;
        _stop = -1;
    }

    public Timespan getTimespan() {

        // Not started gives zero; started but not stopped gives time elapsed so far; start after
        // stop clears the stop mark so timing restarts.
        if( _start == -1)
            return new Timespan(0);
        else if( _stop == -1)
            return new Timespan(Calendar.getInstance().getTimeInMillis()-_start) ;
        else
            return new Timespan(_stop-_start);
    }


}
