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
        val byteArrayInputStream = try {
            DataInputStream(MyApplication.instance.openFileInput(PRESETS_FILE))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
        val presets = mutableListOf<Preset>()
        byteArrayInputStream?.use {
            // If the count cannot be read, no presets are loaded.
            val numLists = try {
                byteArrayInputStream.readInt()
            } catch (e: IOException) {
                e.printStackTrace()
                0
            }
            // Read errors inside a single preset are not caught here and reach the caller, after the
            // file is closed.
            repeat(numLists) {
                presets.add(Preset.fromDataStream(byteArrayInputStream))
            }
        }
        Preferences.presets = presets
        return presets
    }
}
