package com.soldetra.timeguru

import java.io.DataInputStream
import java.io.FileNotFoundException
import java.io.IOException

object Presets {

    private const val PRESETS_FILE = "Presets_file"

    fun getPresets(): List<Preset> {
        // A cached list, even an empty one, is returned without reading the file.
        Preferences.presets?.let {
            return it
        }
        // Read file
        val dataInputStream = try {
            DataInputStream(MyApplication.instance.openFileInput(PRESETS_FILE))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        val presets = mutableListOf<Preset>()
        dataInputStream?.use {
            // If the count cannot be read, no presets are loaded.
            val numPresets = try {
                dataInputStream.readInt()
            } catch (e: IOException) {
                e.printStackTrace()
                0
            }
            // Read errors inside a single preset are not caught here and reach the caller, after the
            // file is closed.
            repeat(numPresets) {
                presets.add(Preset.fromDataStream(dataInputStream))
            }
        }
        Preferences.presets = presets
        return presets
    }
}
