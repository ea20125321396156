package com.belrovex.app

import android.app.Application
import app.config.AppDependencies

/** The process: builds the dependencies once and starts what nothing else starts. */
class BelroVexApp : Application() {
    private val dependencies by lazy { AppDependencies(this) }

    fun dependencies(): AppDependencies = dependencies

    override fun onCreate() {
        super.onCreate()
        TODO("gap")
    }

    companion object {
        /** Read by callers only to make sure the class is initialised. */
        @JvmField
        var initFlag = 0
    }
}
