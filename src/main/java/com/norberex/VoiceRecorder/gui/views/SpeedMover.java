/*
 * Smooths a value: targets queued with moveTo are averaged on each update, and the current value
 * steps toward that average by at most moveUp or moveDown per call.
 */
package com.norberex.VoiceRecorder.gui.views;

import java.util.ArrayList;

public class SpeedMover
{
    public SpeedMover(int moveDown, int moveUp)
    {
        _moveDown = moveDown;
        _moveUp = moveUp;
        _current = 0;
    }

    ArrayList<Integer> _data = new ArrayList<>();
    private int _current;

    private final int _moveDown;
    private final int _moveUp;

    public void moveTo(int target)
    {
        _data.add(target);
    }

    public void update()
    {
        int target = calcNextTarget();

        // Update up
        if (target > _current)
        {
            // E.g. current 0, moveUp 5 and average 15 give 5; a step past the target is clamped to
            // it.
            _current += _moveUp;
            if (_current > target)
                _current = target;
        }

        // Update down
        if (target < _current)
        {
            _current -= _moveDown;
            if (_current < target)
                _current = target;
        }
    }

    private int calcNextTarget()
    {
        int sum = 0;
        for (int i=0; i <_data.size(); i++)
        {
            sum += _data.get(i);
        }
        // With no queued target, 0 / 0.0 is NaN and casts to 0, so the value heads toward 0; the
        // queue is emptied on every call.
        int avg = (int)((double)sum / _data.size());
        _data.clear();
        return avg;
    }

    public int getCurrent()
    {
        return _current;
    }
}
