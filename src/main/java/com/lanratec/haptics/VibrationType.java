/*
 * Haptic strengths that VibrationTypeConverter maps to amplitudes, burst lengths and effect ids.
 */
package com.lanratec.haptics;

public enum VibrationType {
    Default,
    Selection,
    ImpactLight,
    ImpactMedium,
    ImpactHard
}
