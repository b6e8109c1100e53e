package com.soldetra.timeguru

import android.support.v7.app.AlertDialog
import android.widget.EditText

class LoadSaveActivityKt(private val loadSaveActivity: LoadSaveActivity) {

    /**
     * Creates a new Preset, sets MetronomeState to new Preset, saves, and finishes activity
     */
    fun saveNew() {
        // Get preset name from edit text view (R.id.saveNameText)
        val presetName = loadSaveActivity.findViewById<EditText>(R.id.saveNameText).text.toString()

        // If no name is given, do nothing
        if (presetName.isEmpty()) {
            // A whitespace-only name is not empty, so it is saved.
            return
        }

        // Function created to avoid repeated code in cases where a Preset with the same name exists
        val proceed: () -> Unit = {
            // Create new Preset from current MetronomeState
            val preset = Preset(MetronomeState.state, presetName)

            // Remove any Presets with the same name that may exist
            loadSaveActivity.presets = loadSaveActivity.presets
                .filterTo(ArrayList<Preset>()) { p -> p.name != presetName }

            // Add new Preset to ArrayList
            loadSaveActivity.presets.add(preset)

            loadSaveActivity.save() // Save ArrayList!

            MetronomeState.state.loadStateFromPreset(preset)

            loadSaveActivity.finish() // Finish activity
        }

        // If a Preset with the name in the Edit Text view already exists...
        if (loadSaveActivity.presets.any { p -> p.name == presetName }) {
            // Alert Dialog asking if the user wants to override the preset that exists
            AlertDialog.Builder(loadSaveActivity)
                .setTitle("Overwrite?")
                .setMessage("The preset with this name already exists.  Do you want to overwrite it?")
                .setNegativeButton("No") { _, _ -> }
                .setPositiveButton("Yes") { _, _ -> proceed() }
                .show()
        } else {
            // The list is saved before the state is loaded and the activity finishes.
            proceed()
        }
    }

}
