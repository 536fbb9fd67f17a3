/*
 * Maps each VibrationType to a one-shot amplitude, a burst length in milliseconds for the
 * modulated fallback, and a predefined effect id. Default matches no case, so it takes each
 * method's trailing return; a null type throws NullPointerException at the switch.
 */
package com.lanratec.haptics;

import android.os.VibrationEffect;

class VibrationTypeConverter 
{
    // Values match the VibrationEffect predefined effect ids
    public static int toEffectId(VibrationType type)
    {
        switch (type) 
        {
            case Selection:
                return VibrationEffect.EFFECT_TICK;
            case ImpactLight:
                return VibrationEffect.EFFECT_CLICK;
            case ImpactMedium:
                return VibrationEffect.EFFECT_DOUBLE_CLICK;
            case ImpactHard:
                return VibrationEffect.EFFECT_HEAVY_CLICK;
        }
        return -1;
    }

    public static int toAmplitude(VibrationType type)
    {
        switch (type) 
        {
            case Selection:
                // Amplitudes stay inside the 1 to 255 range that createOneShot accepts.
                return 50;
            case ImpactLight:
                return 100;
            case ImpactMedium:
                return 150;
            case ImpactHard:
                return 200;
        }
        return VibrationEffect.DEFAULT_AMPLITUDE;
    }

     //Based on the amplitude, the length in ms of each burst of vibration
    public static long toVibrateDuration(VibrationType type)
    {
        switch (type) 
        {
            case Selection:
                return 6;
            case ImpactLight:
                return 9;
            case ImpactMedium:
                return 12;
            case ImpactHard:
                return 15;
        }
        // Default's 15 ms is also the modulation period, so ImpactHard bursts fill the whole
        // period.
        return 15;
    }
}
