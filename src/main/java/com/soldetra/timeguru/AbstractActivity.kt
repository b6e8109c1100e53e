/*
 * Base activity that logs each lifecycle callback and back press through MyCrashlytics.logMethod
 * and, while started, makes the window follow a shared keep-screen-on flag. The flag lives in a
 * lazily built companion relay, seeded from the default shared preferences, which writes every
 * value back there. onStart subscribes the window to the relay and onStop clears that
 * subscription, so screen flags only change between those two calls.
 */
package com.soldetra.timeguru

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

abstract class AbstractActivity : AppCompatActivity() {
    /**
     * Holds subscriptions made in onStart; clear() in onStop disposes them but leaves the
     * container reusable for the next onStart.
     */
    private val startDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        MyCrashlytics.logMethod(this)

        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        MyCrashlytics.logMethod(this)

        super.onStart()

        // BehaviorRelay replays its current value on subscribe, so the window flag is applied at
        // once on start.
        startDisposable += keepScreenOn
            .subscribe {
                if (it) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
    }

    override fun onResume() {
        MyCrashlytics.logMethod(this)

        super.onResume()
    }

    override fun onPause() {
        MyCrashlytics.logMethod(this)

        super.onPause()
    }

    override fun onStop() {
        MyCrashlytics.logMethod(this)

        startDisposable.clear()

        super.onStop()
    }

    override fun onDestroy() {
        MyCrashlytics.logMethod(this)

        super.onDestroy()
    }

    override fun onBackPressed() {
        MyCrashlytics.logMethod(this)

        super.onBackPressed()
    }

    companion object {
        private const val KEEP_SCREEN_ON = "keepScreenOn"

        // Persisted setting; every new value is written back to the shared preferences
        val keepScreenOn: BehaviorRelay<Boolean> by lazy {
            // Built on first access to keepScreenOn, so MyApplication.instance must already be set
            // by then.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)

            val relay = BehaviorRelay.createDefault(
                sharedPreferences.getBoolean(KEEP_SCREEN_ON, false)
            )

            // The relay replays its seed here, so the stored value is written back once right
            // away.
            relay
                .subscribe({
                    sharedPreferences.edit().putBoolean(KEEP_SCREEN_ON, it).apply()
                })

            relay
        }
    }

}
