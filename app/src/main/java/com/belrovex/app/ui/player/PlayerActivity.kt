package com.belrovex.app.ui.player

import android.os.Bundle
import androidx.activity.ComponentActivity

/** Hosts the watch screen and its player. */
class PlayerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?): Unit = TODO("gap")
}
