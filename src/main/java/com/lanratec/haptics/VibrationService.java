package com.lanratec.haptics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Timer;

/**
 * Plays haptic pulses whose strength comes from VibrationType. One Timer thread, started by the first
 * modulated pulse and ended by stop, is shared by every modulated pulse this instance starts.
 */
public class VibrationService 
{
    private Vibrator _vibrator;   
    private Timer _timer;

    public VibrationService(Activity activity)
    {
        _vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    //In Android API 26, VibrationEffect is introduce which allowed us to create an pulse with amplitude.
    //Lower than that, we are doing amplitude modulation to simulate the pulse.
    public void vibrate(long duration, VibrationType type)
    {
        // On API 26+ the amplitude is set directly. For Default it is -1, the platform's default
        // amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationTypeConverter.toAmplitude(type));
            _vibrator.vibrate(effect);
        }
        else 
        {
            modulateAmplitude(duration, type);
        }        
    }

    public void vibrate(long duration)
    {
        vibrate(duration, VibrationType.Default); 
    }

    public void vibrateAsImpactLight(long duration)
    {
        vibrate(duration, VibrationType.ImpactLight); 
    }

    public void vibrateAsImpactMedium(long duration)
    {
        vibrate(duration, VibrationType.ImpactMedium); 
    }

    public void vibrateAsImpactHard(long duration)
    {
        vibrate(duration, VibrationType.ImpactHard); 
    }

    public void vibrateAsSelection(long duration)
    {
        vibrate(duration, VibrationType.Selection); 
    }

    public void stop()
    {
        _vibrator.cancel();
        // Modulated pulses are bursts scheduled on the Timer; cancelling it ends them all.
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
    }

    //To simulate the pulse with amplitude, we vibrate the device in full amplitude in short bursts
    //repeated every default period. Higher amplitude means a longer burst within each period.
    private void modulateAmplitude(long duration, VibrationType type)
    {
        // This is the burst length in ms per tick, and Default's value, 15, is the tick period.
        // Example: ImpactLight gives 9 ms bursts every 15 ms, while Default and ImpactHard give 15
        // of 15, i.e. continuous.
        long vibrateDuration = VibrationTypeConverter.toVibrateDuration(type);
        long vibratePeriod = VibrationTypeConverter.toVibrateDuration(VibrationType.Default);

        VibrationTask task = new VibrationTask(_vibrator, duration, vibrateDuration, vibratePeriod);
        if (_timer == null)
        {
            _timer = new Timer();
        }
        // A delay of 0 makes the first burst start at once.
        _timer.schedule(task, 0, vibratePeriod);
    }
}
