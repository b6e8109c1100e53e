/*
 * Holds the metronome's settings (tempo, randomness, gradual change, sound choice and the list of
 * meter entries) as one shared instance, created together with the engine in the companion object.
 * Every setting change raises a dirty flag that marks the preset name with " *". The state is read
 * from shared preferences when constructed and written back by saveState. It can also be replaced
 * wholesale from a preset, and it maps between a flat sound index and positions in the sounds
 * list.
 */
package com.soldetra.timeguru

import android.content.Context
import android.os.Handler
import java.util.Collections
import kotlin.properties.Delegates

class MetronomeState {

    /**
     * Activity used by loadStateFromPreset to stop, refresh and restart playback; calls are
     * skipped while it is null.
     */
    var tga: TimeGuruActivity? = null

    // start of state

    var randomness: Int by Delegates.observable(0) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var bpm: Int by Delegates.observable(120) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var gradual: Int by Delegates.observable(15) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var gradIsOn: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var entries: MutableList<Entry> = ArrayList()
        private set
    var soundIndex: Int by Delegates.observable(8) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var spoken: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            changed = true
        }
    }
    var mPresetName: String? = null
        private set
    /**
     * Dirty flag since the last preset load, restored by loadState and cleared by
     * loadStateFromPreset.
     */
    private var changed = false

    // end of state

    fun getPresetName(): String? {
        if (mPresetName == null) return null
        return if (changed) "$mPresetName *" else mPresetName
    }

    private lateinit var sortedSounds: ArrayList<HashMap<String, String>>
    lateinit var soundsList: ArrayList<HashMap<String, String>>

    /**
     * Entries are stored per beat group; copy() gives an independent entry because every field is
     * a primitive or an enum value.
     */
    data class Entry(
        val meter: Int,
        var muted: Boolean = false,
        var subdivision: Subdivision,
    )

    // next() gives the subdivision that follows in the user's cycle
    enum class Subdivision {
        FOURTH {
            override fun next() = EIGHTH
        },
        EIGHTH_DOTTED {
            override fun next() = EIGHTH_TRIPLET
        },
        EIGHTH {
            override fun next() = EIGHTH_DOTTED
        },
        EIGHTH_TRIPLET {
            override fun next() = SIXTEENTH
        },
        SIXTEENTH {
            override fun next() = SIXTEENTH_QUINTIPLET
        },
        HALF {
            override fun next() = FOURTH
        },
        SIXTEENTH_QUINTIPLET {
            override fun next() = SIXTEENTH_SEXTUPLET
        },
        SIXTEENTH_SEXTUPLET {
            override fun next() = SIXTEENTH_SEPTUPLET
        },
        SIXTEENTH_SEPTUPLET {
            override fun next() = HALF
        };

        abstract fun next(): Subdivision
    }

    init {
        this.loadState()
    }

    /**
     * Compares by the numeric value of "item", so "10" sorts after "9"; an entry whose item is not
     * a number throws NumberFormatException.
     */
    private inner class ItemComparator() :
        Comparator<HashMap<String, String>> {
        override fun compare(hashMap1: HashMap<String, String>, hashMap2: HashMap<String, String>): Int {
            val o1Value = Integer.parseInt(hashMap1["item"])
            val o2Value = Integer.parseInt(hashMap2["item"])

            return o1Value.compareTo(o2Value)
        }
    }

    /**
     * Sorts a copy so the display order of soundsList is untouched; must run before either index
     * method, which read the lateinit sortedSounds.
     */
    fun sortSounds() {
        sortedSounds = ArrayList(soundsList)
        Collections.sort(sortedSounds, ItemComparator())
    }

    fun saveState() {

        val state = MyApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()

        state.putInt("BPM", bpm)
        state.putInt("randomness", randomness)
        state.putInt("gradual", gradual)
        state.putBoolean("gradIsOn", gradIsOn)

        state.putInt("soundIndex", soundIndex)

        state.putBoolean("spoken", spoken)

        // Entries are flattened into indexed keys; keys left over from a longer earlier list are
        // ignored because loading reads only up to this length.
        state.putInt("metersListLength", entries.size)

        for ((i, entry) in entries.withIndex()) {
            state.putInt("metersList[$i]", entry.meter)
            state.putInt("subdivisions[$i]", entry.subdivision.ordinal)
            state.putBoolean("mutedBeats[$i]", entry.muted)
        }

        if (mPresetName != null) {
            state.putString("presetName", mPresetName)
        } else {
            // Removing the key rather than leaving it stops an earlier preset name from coming
            // back on the next load.
            state.remove("presetName")
        }

        state.putBoolean("changed", changed)

        // apply() writes asynchronously and does not report failure.
        state.apply()
    }

    private fun loadState() {
        val prefs = MyApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // Each read defaults to the current value, so a missing key keeps the initial default.
        // These assignments go through the observers and may raise the dirty flag, which is why
        // the stored flag is read last.
        bpm = prefs.getInt("BPM", bpm)
        randomness = prefs.getInt("randomness", randomness)
        gradual = prefs.getInt("gradual", gradual)
        gradIsOn = prefs.getBoolean("gradIsOn", gradIsOn)

        soundIndex = prefs.getInt("soundIndex", soundIndex)

        spoken = prefs.getBoolean("spoken", spoken)

        // The screen setting is handed to AbstractActivity.keepScreenOn and its key deleted, so
        // this runs at most once.
        if (prefs.contains("stayAwake")) {
            AbstractActivity.keepScreenOn.accept(prefs.getBoolean("stayAwake", false))
            prefs.edit().remove("stayAwake").apply()
        }

        mPresetName = prefs.getString("presetName", mPresetName)

        val metersListLength = prefs.getInt("metersListLength", entries.size)

        MyCrashlytics.log("setting metersList a $metersListLength")
        entries = (0 until metersListLength).map { i ->
            Entry(
                prefs.getInt("metersList[$i]", 0),
                prefs.getBoolean("mutedBeats[$i]", false),
                Subdivision.values()[prefs.getInt("subdivisions[$i]", 0)]
            )
        }.toMutableList()

        // Overwrites the dirty flag raised by the assignments above with the saved one.
        changed = prefs.getBoolean("changed", false)
    }

    fun loadStateFromPreset(preset: Preset) {

        val wasRunning: Boolean
        // Playback is stopped before the settings change and restarted afterwards only if it was
        // running.
        if (engine.isRunning) {
            tga?.stop()
            wasRunning = true
        } else wasRunning = false

        bpm = preset.bpm
        randomness = preset.randomness
        gradual = preset.gradual
        gradIsOn = preset.gradIsOn

        soundIndex = preset.soundIndex
        spoken = preset.spoken

        // Copies each entry so later edits here do not alter the preset's own list.
        entries = preset.entries.map { it.copy() }.toMutableList()

        mPresetName = preset.name
        // Cleared after the assignments because each setter above may have raised it.
        changed = false

        tga?.refreshAdapter()

        if (wasRunning) tga?.play()
    }

    /**
     * Converts a position in soundsList into a flat sound index by summing the slots of all sorted
     * sounds before it: a click takes CLICK_COUNT slots and a spoken sound SPOKEN_COUNT. For
     * sorted types click, spoken, click and item 2 the index is 2 + 16 = 18. An out-of-range item
     * leaves the state unchanged.
     */
    fun setSoundIndexFromArrayListIndex(arrayListIndex: Int) {
        val soundEntry = soundsList.get(arrayListIndex)
        val hashIndex = Integer.parseInt(soundEntry["item"])
        if (hashIndex >= sortedSounds.size || hashIndex < 0) return

        var count = 0

        for (i in 0 until hashIndex) {
            val entry = sortedSounds.get(i)
            val type = entry[TYPE_KEY]
            if (type.equals("click", ignoreCase = true)) {
                count += CLICK_COUNT
            } else if (type.equals("spoken", ignoreCase = true)) {
                count += SPOKEN_COUNT
            }
        }

        soundIndex = count
        spoken = soundEntry[TYPE_KEY].equals("spoken", ignoreCase = true)
    }

    fun getSoundsListIndexFromSoundIndex(): Int {
        var soundIndex = soundIndex

        var hashIndex = 0

        // each sorted sound occupies CLICK_COUNT or SPOKEN_COUNT slots of soundIndex
        while (soundIndex > 0) {
            val entry = sortedSounds.get(hashIndex)
            val type = entry[TYPE_KEY].toString()
            soundIndex -= if (type.equals("spoken", ignoreCase = true)) {
                SPOKEN_COUNT
            } else {
                CLICK_COUNT
            }
            hashIndex += 1
        }

        for (i in 0 until soundsList.size) {
            val entry = soundsList[i]
            if (Integer.parseInt(entry["item"]) == hashIndex) {
                return i
            }
        }

        // Returns one past the last position when no sound has the computed item.
        return soundsList.size
    }

    // start of subpojo-like methods

    fun addEntry(entry: Entry) {
        // Adding or removing always marks the state changed; the setters below mark it only on a
        // real difference.
        entries.add(entry)
        changed = true
    }

    fun removeEntry(index: Int) {
        entries.removeAt(index)
        changed = true
    }

    fun entryCount() = entries.size

    fun getEntry(index: Int) = entries[index]

    fun setMuted(index: Int, muted: Boolean) {
        if (entries[index].muted != muted) changed = true
        entries[index].muted = muted
    }

    fun setSubdivision(index: Int, subdivision: Subdivision) {
        if (entries[index].subdivision != subdivision) changed = true
        entries[index].subdivision = subdivision
    }

    // end of subpojo-like methods

    override fun toString(): String {
        return "MetronomeState\n" +
                "BPM: ${bpm}\n" +
                "randomness: ${randomness}\n" +
                "gradual: ${gradual}\n" +
                "gradIsOn: ${gradIsOn}\n" +
                "entries: ${entries}\n" +
                "soundIndex: ${soundIndex}\n" +
                "spoken: ${spoken}" +
                ""
    }

    companion object {

        /**
         * The leading space lets the result be appended directly to a log message.
         */
        fun getThreadSuffix(): String {
            val thread = Thread.currentThread()
            return " threadId: ${thread.id}"
        }

        @JvmField
        val state: MetronomeState
        @JvmField
        val engine: MetronomeEngine

        private const val PREF_NAME: String = "MetronomeState"
        private const val TYPE_KEY = "type"
        private const val CLICK_COUNT = 2
        private const val SPOKEN_COUNT = 16

        /**
         * The state is constructed, and so loaded from preferences, before the engine, because the
         * engine starts from the loaded bpm and randomness.
         */
        init {
            val loader = SoundFileLoader(MyApplication.instance)
            val soundBuffers: Array<SoundBuffer> = loader.readAllSoundBuffers()

            state = MetronomeState()
            state.soundsList = loader.soundsList
            state.sortSounds()
            state.gradualControl = null
            engine = MetronomeEngine(soundBuffers, state.bpm.toFloat(), state.randomness.toFloat())
        }
    }

    @JvmField
    var gradualHandler = Handler()

    @JvmField
    var gradualControl: GradualControl? = null
}
