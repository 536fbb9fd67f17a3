/*
 * Runs once per period on the Timer of VibrationService, firing one burst and counting a whole
 * period as played; with a total of 100 and a period of 15 it fires 7 bursts, then cancels itself.
 */
package com.lanratec.haptics;

import android.os.Vibrator;

import java.util.TimerTask;

class VibrationTask extends TimerTask  
{
    private Vibrator _vibrator;  
    private long _totalDuration;
    private long _vibrateDuration;
    private long _vibratePeriod;
    private long _playedDuration;

    public VibrationTask(Vibrator vibrator, long duration, long vibrateDuration, long vibratePeriod)
    {
        _vibrator = vibrator;
        _vibrateDuration = vibrateDuration;
        _totalDuration = duration;
        _vibratePeriod = vibratePeriod;
    }

    public void run() 
    {  
        if (_playedDuration < _totalDuration)
        {
            _vibrator.vibrate(_vibrateDuration); 
            _playedDuration += _vibratePeriod;
        }
        else
        {
            // Cancelling stops only this task.
            this.cancel();
        }
    }   
}
