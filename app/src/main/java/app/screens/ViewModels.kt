/** The launcher's screens' view models: each kept in the activity, built once by its initializer. */
package app.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

@Composable
inline fun <reified VM : ViewModel> ComponentActivity.rememberViewModel(noinline create: CreationExtras.() -> VM): VM =
    remember(this) { ViewModelProvider(this, viewModelFactory { initializer(create) })[VM::class.java] }
