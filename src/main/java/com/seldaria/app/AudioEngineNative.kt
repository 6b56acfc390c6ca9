package com.seldaria.app

import android.util.Log

import java.nio.Buffer

/**
 * JNI bridge to the native DSP engine.
 *
 * This class only marshals data across the JNI boundary.
 */
class AudioEngineNative {

    /**
     * The companion initializer runs on first use of the class, so the native library is loaded
     * before any external method can be reached.
     */
    companion object {
        private const val TAG = "AudioEngineNative"

        init {
            // If the library is missing, UnsatisfiedLinkError is thrown at that first use of the
            // class.
            System.loadLibrary("qyhctuner")
        }
    }

    /**
     * Opaque reference to the native engine. 0 means no instance exists, and the guarded methods
     * test against 0 before crossing JNI.
     */
    private var nativeHandle: Long = 0L

    // ---- Lifecycle ----

    /**
     * Create the native engine instance.
     * @return true if created successfully.
     */
    fun create(): Boolean {
        // A second create() on a live instance returns false and keeps the current handle, so the
        // existing engine is not replaced.
        if (nativeHandle != 0L) return false
        nativeHandle = nativeCreate()
        // A zero result from nativeCreate counts as failure and leaves the object uncreated.
        return nativeHandle != 0L
    }

    /**
     * Initialize the engine with audio parameters.
     */
    fun initialize(sampleRate: Int = 44100, bufferSize: Int = 512): Boolean {
        // require throws IllegalArgumentException here, while shutdown() uses check and throws
        // IllegalStateException.
        require(nativeHandle != 0L) { "Engine not created" }
        return nativeInitialize(nativeHandle, sampleRate, bufferSize)
    }

    /**
     * Shutdown the engine.
     */
    fun shutdown() {
        // shutdown leaves nativeHandle set; only destroy() resets it to 0.
        check(nativeHandle != 0L) { "Engine not created. Call create() first." }
        nativeShutdown(nativeHandle)
    }

    /**
     * Destroy the native engine instance and release all resources.
     */
    fun destroy() {
        // A repeat call, or a call after a failed create(), does nothing.
        if (nativeHandle != 0L) {
            nativeDestroy(nativeHandle)
            // Zeroing the handle makes the guarded getters return defaults and lets finalize()
            // skip the engine that was just freed.
            nativeHandle = 0L
        }
    }

    /**
     * Check if the engine is initialized.
     */
    fun isInitialized(): Boolean {
        // Returns false instead of throwing, so state can be queried before create() or after
        // destroy().
        return if (nativeHandle != 0L) {
            nativeIsInitialized(nativeHandle)
        } else {
            false
        }
    }

    /**
     * Get the sample rate.
     */
    fun getSampleRate(): Int {
        // 0 stands for "no engine" to callers.
        return if (nativeHandle != 0L) nativeGetSampleRate(nativeHandle) else 0
    }

    // ---- Profile / Tuning ----

    /**
     * Load a tuning profile from JSON.
     */
    fun loadProfileJson(json: String): Boolean {
        require(nativeHandle != 0L) { "Engine not created" }
        return nativeLoadProfileJson(nativeHandle, json)
    }

    /**
     * Select a tuning by id.
     */
    fun selectTuning(tuningId: String): Boolean {
        require(nativeHandle != 0L) { "Engine not created" }
        return nativeSelectTuning(nativeHandle, tuningId)
    }

    /**
     * Start the tuning session.
     */
    fun startTuning() = nativeStartTuning(nativeHandle)

    /**
     * Stop the tuning session.
     */
    fun stopTuning() = nativeStopTuning(nativeHandle)

    /**
     * Reset the tuning session.
     */
    fun resetTuning() = nativeResetTuning(nativeHandle)

    /**
     * Select a string by index.
     */
    fun selectString(index: Int) = nativeSelectString(nativeHandle, index)

    /**
     * Select a drum by index.
     */
    fun selectDrum(index: Int) = nativeSelectDrum(nativeHandle, index)

    /**
     * Set the reference drum.
     */
    fun setReferenceDrum(index: Int) = nativeSetReferenceDrum(nativeHandle, index)

    /**
     * Set drum relative semitones.
     */
    fun setDrumRelativeSemitones(drumIndex: Int, semitones: Int) {
        nativeSetDrumRelativeSemitones(nativeHandle, drumIndex, semitones)
    }

    /**
     * Get drum relative semitones.
     */
    fun getDrumRelativeSemitones(drumIndex: Int): Int {
        return if (nativeHandle != 0L) {
            nativeGetDrumRelativeSemitones(nativeHandle, drumIndex)
        } else {
            // Reports 0 semitones when no engine exists.
            0
        }
    }

    // ---- A4 Calibration ----

    /**
     * Set the A4 frequency for tuning calculations.
     * @param freq Frequency in Hz
     */
    fun setA4Frequency(freq: Float) = nativeSetA4Frequency(nativeHandle, freq)

    /**
     * Get the current A4 frequency.
     * @return Frequency in Hz
     */
    fun getA4Frequency(): Float {
        return if (nativeHandle != 0L) {
            nativeGetA4Frequency(nativeHandle)
        } else {
            // With no engine, reports 440 Hz, the standard concert pitch for A4.
            440.0f
        }
    }

    // ---- Audio Processing ----

    /**
     * Push audio data into the processing pipeline.
     */
    fun pushAudio(data: FloatArray) {
        // The whole array is sent, so the length always equals data.size.
        nativePushAudio(nativeHandle, data, data.size)
    }

    /**
     * Push audio data via a buffer; length is the number of samples to read.
     */
    fun pushAudioDirect(buffer: Buffer, length: Int) {
        // length counts samples, not bytes, and is forwarded unchanged along with the buffer.
        nativePushAudioDirect(nativeHandle, buffer, length)
    }

    /**
     * Render output audio.
     */
    fun renderOutput(buffer: Buffer, frameCount: Int) {
        // frameCount is forwarded unchanged.
        nativeRenderOutput(nativeHandle, buffer, frameCount)
    }

    /**
     * Play a constant reference tone at given frequency.
     */
    fun playReferenceTone(frequency: Float) = nativePlayReferenceTone(nativeHandle, frequency)

    /**
     * Stop the reference tone.
     */
    fun stopReferenceTone() = nativeStopReferenceTone(nativeHandle)

    /**
     * Check if reference tone is playing.
     */
    fun isReferenceTonePlaying(): Boolean = nativeIsReferenceTonePlaying(nativeHandle)

    // ---- Reference Sample (WAV) ----

    /**
     * Load a WAV reference sample for playback.
     * @param wavData Raw WAV file bytes
     * @return true if loaded successfully
     */
    fun loadReferenceSample(wavData: ByteArray): Boolean {
        require(nativeHandle != 0L) { "Engine not created" }
        return nativeLoadReferenceSample(nativeHandle, wavData)
    }

    /**
     * Start playing the loaded reference sample.
     */
    fun playReferenceSample() = nativePlayReferenceSample(nativeHandle)

    /**
     * Stop playing the reference sample.
     */
    fun stopReferenceSample() = nativeStopReferenceSample(nativeHandle)

    /**
     * Check if a reference sample is currently playing.
     */
    fun isSamplePlaying(): Boolean = if (nativeHandle != 0L) nativeIsSamplePlaying(nativeHandle) else false

    /**
     * Check if a reference sample is loaded.
     */
    fun isSampleLoaded(): Boolean = if (nativeHandle != 0L) nativeIsSampleLoaded(nativeHandle) else false

    // ---- Settings ----

    fun setSensitivityPreset(preset: SensitivityPreset) =
        nativeSetSensitivityPreset(nativeHandle, preset.code)

    fun setInputGain(db: Float) = nativeSetInputGain(nativeHandle, db)

    fun setAgcMode(enabled: Boolean) = nativeSetAgcMode(nativeHandle, enabled)

    fun setLineEnhancer(enabled: Boolean) = nativeSetLineEnhancer(nativeHandle, enabled)

    fun setDiagnosticBypass(enabled: Boolean) = nativeSetDiagnosticBypass(nativeHandle, enabled)

    fun setMaxGainDb(db: Float) = nativeSetMaxGainDb(nativeHandle, db)

    fun setPauseFrames(frames: Int) = nativeSetPauseFrames(nativeHandle, frames)

    fun setAecNotchFreq(hz: Float) = nativeSetAecNotchFreq(nativeHandle, hz)

    fun setTuningCallback(callback: TuningCallback?) =
        nativeSetTuningCallback(nativeHandle, callback)

    // ---- Cleanup ----

    /**
     * Safety net: if the engine was not explicitly destroyed, release
     * the native resources in the GC finalizer.
     */
    protected fun finalize() {
        // Runs on the GC finalizer thread at an unspecified time. destroy() zeroes the handle, so
        // the engine is freed at most once.
        if (nativeHandle != 0L) {
            Log.w(TAG, "Engine not destroyed — cleaning up")
            destroy()
        }
    }

    private fun checkHandle(block: () -> Unit) {
        // Throws IllegalStateException when no engine exists; otherwise runs block.
        check(nativeHandle != 0L) { "Engine not created. Call create() first." }
        block()
    }

    private fun checkHandle(): Long {
        // Returns the handle only when it is non-zero.
        check(nativeHandle != 0L) { "Engine not created. Call create() first." }
        return nativeHandle
    }

    // ---- Native method declarations ----

    private external fun nativeCreate(): Long
    private external fun nativeDestroy(handle: Long)
    private external fun nativeInitialize(handle: Long, sampleRate: Int, bufferSize: Int): Boolean
    private external fun nativeShutdown(handle: Long)
    private external fun nativeIsInitialized(handle: Long): Boolean
    private external fun nativeGetSampleRate(handle: Long): Int

    // Profile handling
    private external fun nativeLoadProfileJson(handle: Long, json: String): Boolean
    private external fun nativeSelectTuning(handle: Long, tuningId: String): Boolean
    private external fun nativeStartTuning(handle: Long)
    private external fun nativeStopTuning(handle: Long)
    private external fun nativeResetTuning(handle: Long)
    private external fun nativeSelectString(handle: Long, index: Int)
    private external fun nativeSelectDrum(handle: Long, index: Int)
    private external fun nativeSetReferenceDrum(handle: Long, index: Int)
    private external fun nativeSetDrumRelativeSemitones(handle: Long, drumIndex: Int, semitones: Int)
    private external fun nativeGetDrumRelativeSemitones(handle: Long, drumIndex: Int): Int

    // A4 Calibration
    private external fun nativeSetA4Frequency(handle: Long, freq: Float)
    private external fun nativeGetA4Frequency(handle: Long): Float

    // Audio processing
    private external fun nativePushAudio(handle: Long, data: FloatArray, length: Int)
    private external fun nativePushAudioDirect(handle: Long, buffer: Buffer, length: Int)
    private external fun nativeRenderOutput(handle: Long, buffer: Buffer, frameCount: Int)
    private external fun nativePlayReferenceTone(handle: Long, frequency: Float)
    private external fun nativeStopReferenceTone(handle: Long)
    private external fun nativeIsReferenceTonePlaying(handle: Long): Boolean

    // Reference sample (WAV)
    private external fun nativeLoadReferenceSample(handle: Long, data: ByteArray): Boolean
    private external fun nativePlayReferenceSample(handle: Long)
    private external fun nativeStopReferenceSample(handle: Long)
    private external fun nativeIsSamplePlaying(handle: Long): Boolean
    private external fun nativeIsSampleLoaded(handle: Long): Boolean

    // Settings
    private external fun nativeSetSensitivityPreset(handle: Long, preset: Int)
    private external fun nativeSetInputGain(handle: Long, db: Float)
    private external fun nativeSetAgcMode(handle: Long, enabled: Boolean)
    private external fun nativeSetLineEnhancer(handle: Long, enabled: Boolean)
    private external fun nativeSetDiagnosticBypass(handle: Long, enabled: Boolean)
    private external fun nativeSetMaxGainDb(handle: Long, db: Float)
    private external fun nativeSetPauseFrames(handle: Long, frames: Int)
    private external fun nativeSetAecNotchFreq(handle: Long, hz: Float)
    /**
     * A null callback is passed to native as is.
     */
    private external fun nativeSetTuningCallback(handle: Long, callback: TuningCallback?)
}
