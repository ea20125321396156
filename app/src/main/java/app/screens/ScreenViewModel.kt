/** View model of a screen whose click launches a ScreenTask. */
package app.screens

import androidx.lifecycle.ViewModel

class ScreenViewModel : ViewModel()
