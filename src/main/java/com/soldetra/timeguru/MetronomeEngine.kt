package com.soldetra.timeguru

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log

import junit.framework.Assert

/**
 * soundBuffers must be non-empty: audioFormat is only set from the first buffer, and setTempo and
 * EngineInstance read it.
 */
class MetronomeEngine(val soundBuffers: Array<SoundBuffer>, tempo: Float, var randomness: Float) {
    companion object {
        private val TAG = MetronomeEngine::class.java.simpleName

        /** Minimum tempo in beats per minute.  */
        val minTempo = 5f

        /** Maximum tempo in beats per minute.  */
        val maxTempo = 300f

        private val MAX_LATENCY = 100
        /*
         * Size in bytes of the audio track buffer and of the silent buffer.
         */
        private val mBufferSize = 22050
    }

    lateinit var audioFormat: CommonChunk

    private val mutedBuffer: ByteArray

    private var mEngineInstance: EngineInstance? = null

    /** The number of bytes in one beat at the current tempo.  */
    private var loopByteCount: Double = 0.0

    val isRunning: Boolean
        get() = mEngineInstance != null

    val beats: Array<Beat>
        get() {
            Assert.assertTrue(mEngineInstance != null)
            return mEngineInstance!!.beats
        }

    init {
        if (soundBuffers.isNotEmpty())
            audioFormat = soundBuffers[0].comCk

        // setTempo reads audioFormat, so this must run after it is assigned. An out-of-range tempo
        // leaves loopByteCount at 0.
        setTempo(tempo)

        mutedBuffer = ByteArray(mBufferSize)
        for (i in 0 until mBufferSize)
            mutedBuffer[i] = 0
    }

    /**
     * Notes per beat, so loopByteCount / divisor is the bytes per note. With 88200 bytes per beat,
     * EIGHTH_TRIPLET gives 29400 and EIGHTH_DOTTED gives 66150 (three quarters of a beat).
     */
    private fun getDivisor(sub: MetronomeState.Subdivision) : Double {
        return when (sub) {
            MetronomeState.Subdivision.HALF -> 0.5
            MetronomeState.Subdivision.FOURTH -> 1.0
            MetronomeState.Subdivision.EIGHTH -> 2.0
            MetronomeState.Subdivision.EIGHTH_DOTTED -> 4.0 / 3.0
            MetronomeState.Subdivision.EIGHTH_TRIPLET -> 3.0
            MetronomeState.Subdivision.SIXTEENTH -> 4.0
            MetronomeState.Subdivision.SIXTEENTH_QUINTIPLET -> 5.0
            MetronomeState.Subdivision.SIXTEENTH_SEXTUPLET -> 6.0
            MetronomeState.Subdivision.SIXTEENTH_SEPTUPLET -> 7.0
        }
    }

    /**
     * Changes the tempo, in beats per minute.  If the engine is playing, the tempo will change
     * as soon as this method returns.
     */
    fun setTempo(bpm: Float) {
        // The bpm is truncated before the range check, so 4.9 is rejected and 300.9 is accepted.
        if (bpm.toInt() < minTempo || bpm.toInt() > maxTempo) {
            Log.e(TAG, "Error; cannot set tempo $bpm")
            return
        }

        val secondsPerBeat = 60.0 / bpm
        val bytesPerSecond = audioFormat.sampleRate * (audioFormat.sampleSize / 8) * audioFormat.numChannels
        // For 44100 Hz, 16-bit stereo at 120 bpm: 44100 * 2 * 2 * 0.5 = 88200 bytes per beat.
        loopByteCount = bytesPerSecond * secondsPerBeat
    }

    fun play(timeGuruActivity: TimeGuruActivity, beats: Array<Beat>) {
        Assert.assertTrue(mEngineInstance == null)
        try {
            // If the track fails, mEngineInstance stays null and isRunning reports false.
            mEngineInstance = EngineInstance(timeGuruActivity, beats)
        } catch (e : IllegalStateException) {
            Log.e(TAG, "error initializing track", e)
        }

    }

    fun stop() {
        Assert.assertTrue(mEngineInstance != null)
        mEngineInstance!!.stop()
        mEngineInstance = null
    }

    private class TrackException
        (audioTrack: AudioTrack, illegalStateException: IllegalStateException) :
            Exception("state: " + audioTrack.state, illegalStateException)

    private inner class EngineInstance
    /**
     * @throws IllegalStateException If the channel cannot be initialized.
     */
    (private val mTimeGuruActivity: TimeGuruActivity, val beats: Array<Beat>) : Runnable {

        private val mTrack: AudioTrack
        private val mThread: Thread

        @Volatile private var running = true

        private var lastBufferPlayTime: Double = 0.0
        private var nextBeatTime: Double = 0.0
        private var currBeatIndex: Int = 0

        /** Used to keep track of where we are in the audio stream for displaying visuals.  */
        private var bytesWritten: Long = 0

        private var enqueuedFirstBeat = false

        init {
            val channelConfiguration: Int
            if (audioFormat.numChannels.toInt() == 1)
                channelConfiguration = AudioFormat.CHANNEL_OUT_MONO
            else if (audioFormat.numChannels.toInt() == 2)
                channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO
            else
                channelConfiguration = AudioFormat.CHANNEL_INVALID

            val audioEncoding: Int
            if (audioFormat.sampleSize.toInt() == 16)
                audioEncoding = AudioFormat.ENCODING_PCM_16BIT
            else if (audioFormat.sampleSize.toInt() == 8)
                audioEncoding = AudioFormat.ENCODING_PCM_8BIT
            else
                audioEncoding = AudioFormat.ENCODING_INVALID

            mTrack = AudioTrack(
                AudioManager.STREAM_MUSIC, audioFormat.sampleRate.toInt(),
                channelConfiguration, audioEncoding, mBufferSize,
                AudioTrack.MODE_STREAM
            )

            try {
                mTrack.play()

                mThread = Thread(this)
                mThread.start()

            } catch (e: IllegalStateException) {
                // The track is released before rethrowing so play() can log the error without
                // leaking it.
                mTrack.release()
                throw e
            }
        }

        override fun run() {
            var exception: IllegalStateException? = null
            while (true) {

                // We can throw an IllegalStateException from here.
                try {
                    // Checked once per loop, so stop() takes effect only after the current
                    // blocking write returns.
                    if (!running)
                        return

                    if (currBeatIndex >= beats.size) {
                        currBeatIndex = 0
                    }

                    val currBeat = currBeat()
                    var mute = currBeat.mute
                    // The beat is muted with probability randomness. Values of 0.009 or less never
                    // mute.
                    if (Math.random() < randomness && randomness > 0.009) {
                        mute = true
                    }

                    val headPosition = mTrack.playbackHeadPosition

                    // Converts bytes to frames. 88200 bytes of 16-bit stereo is 8 * 88200 / 32 =
                    // 22050 frames.
                    val position =  8 * bytesWritten / (audioFormat.numChannels * audioFormat.sampleSize)
                    val diff = position.toInt() - headPosition
                    var samplesInBuffer = diff.toDouble()

                    val written: Int

                    // Milliseconds of queued audio. 4410 frames at 44100 Hz is 100 ms.
                    val latency = (1000 * samplesInBuffer / audioFormat.sampleRate).toInt()

                    // So we don't try to enqueue beat before the last beat has been played
                    if (enqueuedFirstBeat && bytesWritten < nextBeatTime.toLong()) {
                        var bytesToWrite = nextBeatTime.toInt() - bytesWritten.toInt()
                        if (latency > MAX_LATENCY) {
                            // Write only a small amount of silence so the blocking write call
                            // returns sooner.
                            bytesToWrite = Math.min(bytesToWrite, 20)
                        }
                        // mutedBuffer holds only mBufferSize bytes. mBufferSize is even, so the
                        // round-up below cannot exceed it.
                        if (bytesToWrite > mBufferSize)
                            bytesToWrite = mBufferSize
                        // Number of bytes must be a multiple of 2, just to be safe. (It is required
                        // to be a multiple of the frame size.)
                        if (bytesToWrite % 2 != 0)
                            ++bytesToWrite

                        written = mTrack.write(mutedBuffer, 0, bytesToWrite)

                    } else {
                        lastBufferPlayTime = bytesWritten.toDouble()
                        // The next note starts one note length, in bytes, after this one.
                        nextBeatTime = lastBufferPlayTime + loopByteCount / getDivisor(currBeat.subdivision)

                        val soundBuffer = currSoundBuffer()
                        val buffer = if (mute) mutedBuffer else soundBuffer.sdCk.ckData

                        // A sound shorter than the note is written whole, and later iterations pad
                        // the rest with silence. A longer sound is cut to the note length. A muted
                        // beat writes at most the silent buffer, and the padding writes the rest.
                        written = if (loopByteCount / getDivisor(currBeat.subdivision) > soundBuffer.sdCk.ckSize) {
                            mTrack.write(buffer, 0, Math.min(soundBuffer.sdCk.ckSize, buffer.size))
                        } else {
                            // This looks useless, but the resulting number will usually not be a round
                            // number.  Since we count the number of bytes written, we need to be
                            // accurate here, even though the bytes are just data which may be zero
                            // anyway.
                            var numBytesToWrite = (loopByteCount / getDivisor(currBeat.subdivision)).toInt()
                            // Number of bytes must be a multiple of 2, just to be safe. (It is
                            // required to be a multiple of the frame size.)
                            if (numBytesToWrite % 2 != 0)
                                ++numBytesToWrite
                            mTrack.write(buffer, 0, Math.min(numBytesToWrite, buffer.size))
                        }

                        ++currBeatIndex

                        val headPositionAfterWrite = mTrack.playbackHeadPosition
                        samplesInBuffer =
                            ((8 * bytesWritten / (audioFormat.numChannels * audioFormat.sampleSize)).toInt() - headPositionAfterWrite).toDouble()
                        val displayLatency = (1000 * samplesInBuffer / audioFormat.sampleRate).toInt()
                        mTimeGuruActivity.beatActivity(currBeat, displayLatency)
                        enqueuedFirstBeat = true
                    }

                    // All scheduling depends on this running byte count matching what the track
                    // received.
                    this.bytesWritten += written.toLong()
                } catch (e : IllegalStateException) {
                    exception = e
                    break
                }
            }
            if (exception != null)
                // The error is wrapped with the track state for the log.
                MyCrashlytics.logException(TrackException(mTrack, exception))
        }

        private fun currSoundBuffer(): SoundBuffer {
            // soundIndex must be a valid index into soundBuffers.
            return soundBuffers[currBeat().soundIndex]
        }

        private fun currBeat() : Beat {
            return beats[currBeatIndex]
        }

        fun stop() {
            try {
                running = false
                // The track is stopped and released only after the writer thread has exited, so no
                // write reaches a released track.
                mThread.join()
                mTrack.stop()
                mTrack.flush()
                MyCrashlytics.log("releasing track")
                mTrack.release()
            } catch (e: InterruptedException) {
                MyCrashlytics.logException(e)
            }

        }
    }
}
