/*
 * Creates the app's Application object and the Koin module that builds its shared objects. The
 * module declares one RemoteDataSource and one FileDao, four repositories built on them as
 * singles, and four view models that Koin creates through its viewModel factory. onCreate stores
 * the instance for code that needs resources outside Koin, then starts Koin with this module.
 */
package com.gm.scan.onedot

import android.app.Application
import com.gm.scan.onedot.dao.FileDao
import com.gm.scan.onedot.repository.CameraRepositor
import com.gm.scan.onedot.repository.DotFeedbackRepository
import com.gm.scan.onedot.repository.DotInstallAppRepository
import com.gm.scan.onedot.repository.DotMainRepository
import com.gm.scan.onedot.repository.datasource.RemoteDataSource
import com.gm.scan.onedot.vm.CameraViewModel
import com.gm.scan.onedot.vm.FeedbackViewMode
import com.gm.scan.onedot.vm.InstallAppViewModel
import com.gm.scan.onedot.vm.MainViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class MyApplication : Application() {
    companion object {
        @JvmField
        var instance: MyApplication? = null

        val appModule = module {
            single { RemoteDataSource() }
            // The get() here resolves to the Android Context that androidContext registers in
            // onCreate.
            single { FileDao(get()) }
            // Both arguments are the singles above, so the camera repository shares the one
            // database helper and data source.
            single { CameraRepositor(get(), get()) }
            single { DotFeedbackRepository(get()) }
            single { DotInstallAppRepository(get()) }
            single { DotMainRepository() }
            viewModel { CameraViewModel(get()) }
            viewModel { FeedbackViewMode(get()) }
            viewModel { InstallAppViewModel(get()) }
            viewModel { MainViewModel(get()) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // DotRetrofitClient reads this to get its base URL, so it stays null until this line runs.
        instance = this
        // Clearing any running Koin context first keeps startKoin from failing when one is already
        // started.
        stopKoin()
        startKoin {
            androidContext(this@MyApplication)
            modules(appModule)
        }
    }
}
