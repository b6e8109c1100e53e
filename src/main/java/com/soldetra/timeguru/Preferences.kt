/*
 * Stores the preset list as JSON in the app's default shared preferences and saves it again on
 * every assignment.
 */
package com.soldetra.timeguru

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlin.properties.Delegates

object Preferences {
    private const val KEY_PRESETS = "presets"

    private val sharedPreferences : SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)
    }

    private val typeToken : Type by lazy {
        // The anonymous TypeToken subclass keeps the List<Preset> element type, so Gson builds
        // Preset objects.
        object : TypeToken<List<Preset>>(){}.type
    }

    private val gson : Gson by lazy {
        Gson()
    }

    /**
     * Parsed once when the object first loads, and null if nothing is stored; each assignment
     * writes the new JSON asynchronously through apply().
     */
    var presets: List<Preset>? by Delegates.observable(
        gson.fromJson<List<Preset>>(sharedPreferences.getString(KEY_PRESETS, null), typeToken),
        { _, _, newValue ->
            sharedPreferences.edit().putString(KEY_PRESETS, newValue?.let { gson.toJson(newValue) }).apply()
        }
    )
}
