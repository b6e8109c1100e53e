/*
 * Holds one named metronome setup, built either from a live MetronomeState or read back from a
 * binary stream. fromDataStream reads a fixed field order: a length-prefixed char name, four ints,
 * two booleans, then three length-prefixed arrays that are zipped into entries, so a reader and a
 * writer must keep this exact order.
 */
package com.soldetra.timeguru

import java.io.DataInputStream

class Preset(
    val name: String = "",
    val bpm: Int = 0,
    val randomness: Int = 0,
    val gradual: Int = 0,
    val soundIndex: Int = 0,
    val gradIsOn: Boolean = false,
    val spoken: Boolean = false,
    val entries: List<MetronomeState.Entry> = emptyList()
) {

    companion object {
        fun fromDataStream(dis: DataInputStream): Preset {
            val nameLength = dis.readInt()
            val nameChars = CharArray(nameLength)
            // Each readChar consumes two bytes, so the name takes twice nameLength bytes.
            for (i in 0 until nameLength) nameChars[i] = dis.readChar()
            val name = String(nameChars)
            val bpm = dis.readInt()
            val randomness = dis.readInt()
            val gradual = dis.readInt()
            val soundIndex = dis.readInt()
            val gradIsOn = dis.readBoolean()
            val spoken = dis.readBoolean()
            val lengthsLength = dis.readInt()
            val lengthsArr = IntArray(lengthsLength)
            for (i in 0 until lengthsLength) lengthsArr[i] = dis.readInt()
            val subdivisionsLength = dis.readInt()
            val subdivisionsArr = IntArray(subdivisionsLength)
            for (i in 0 until subdivisionsLength) subdivisionsArr[i] = dis.readInt()
            val accentsLength = dis.readInt()
            val accentsArr = BooleanArray(accentsLength)
            for (i in 0 until accentsLength) accentsArr[i] = dis.readBoolean()

            // Entries pair arrays by index, so the count is the shortest array; for lengths 4,
            // subdivisions 3 and accents 4, three entries result and the last length and accent
            // are dropped.
            val entryCount = listOf(lengthsLength, subdivisionsLength, accentsLength).min()!!
            val subdivisions: Array<MetronomeState.Subdivision> = MetronomeState.Subdivision.values()
            val entries: List<MetronomeState.Entry> = (0 until entryCount).map {
                MetronomeState.Entry(
                    lengthsArr[it],
                    accentsArr[it],
                    subdivisions[subdivisionsArr[it]]
                )
            }
            return Preset(
                name = name,
                bpm = bpm,
                randomness = randomness,
                gradual = gradual,
                soundIndex = soundIndex,
                gradIsOn = gradIsOn,
                spoken = spoken,
                entries = entries
            )
        }
    }

    /**
     * Snapshots the current state's settings under the given name.
     */
    constructor(metronomeState: MetronomeState, name: String) : this(
        name = name,
        bpm = metronomeState.bpm,
        randomness = metronomeState.randomness,
        gradual = metronomeState.gradual,
        soundIndex = metronomeState.soundIndex,
        gradIsOn = metronomeState.gradIsOn,
        spoken = metronomeState.spoken,
        entries = metronomeState.entries
    )
}
