/*
 * Turns a volume in dB into one of six meter steps and supplies the mono and stereo image for that
 * step. Each constant keeps only its lower bound, and fromDb finds the step by scanning those
 * bounds, so the declaration order is part of the logic.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Levels of the volume meter with their images, for one mono meter or one of the two stereo
 * meters.
 * <p>
 * Levels are in dB relative to full scale: 0 dB is the loudest sample a 16-bit recording can
 * hold and quieter sound is negative, as the recorder reports it in getVolume.
 */
public enum VolumeMeter {

    /**
     * Declared from quiet to loud; each level starts at its own lower bound, and METER_0 takes
     * everything below METER_1, including silence (negative infinity) and NaN.
     */
    METER_0(Double.NEGATIVE_INFINITY, R.drawable.volume_meter_mono_0,
            R.drawable.volume_meter_stereo_0),
    METER_1(-45.0, R.drawable.volume_meter_mono_1, R.drawable.volume_meter_stereo_1),
    METER_2(-35.0, R.drawable.volume_meter_mono_2, R.drawable.volume_meter_stereo_2),
    METER_3(-25.0, R.drawable.volume_meter_mono_3, R.drawable.volume_meter_stereo_3),
    METER_4(-16.0, R.drawable.volume_meter_mono_4, R.drawable.volume_meter_stereo_4),
    METER_5(-8.0, R.drawable.volume_meter_mono_5, R.drawable.volume_meter_stereo_5);

    private final double mMinimumDb;
    private final int mMonoImageId;
    private final int mStereoImageId;

    VolumeMeter(double minimumDb, int monoImageId, int stereoImageId) {
        this.mMinimumDb = minimumDb;
        this.mMonoImageId = monoImageId;
        this.mStereoImageId = stereoImageId;
    }

    /**
     * Gets the meter level for a volume.
     *
     * @param db The volume in dB relative to full scale; values above 0 count as the loudest
     *           level.
     * @return The highest level whose lower bound the volume reaches, never {@code null}.
     */
    public static VolumeMeter fromDb(double db) {
        VolumeMeter[] meters = values();
        // Scans from loudest to quietest and returns the first bound the volume reaches; index 0
        // is never compared, since the method falls through to METER_0. For -30 dB, -8, -16 and
        // -25 are not reached but -35 is, giving METER_2; exactly -45 gives METER_1, because the
        // test is >=.
        for (int i = meters.length - 1; i > 0; i--) {
            if (db >= meters[i].mMinimumDb) {
                return meters[i];
            }
        }
        return METER_0;
    }

    public int getMonoImageId() {
        return mMonoImageId;
    }

    public int getStereoImageId() {
        return mStereoImageId;
    }
}
