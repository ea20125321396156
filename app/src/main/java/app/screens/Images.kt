/** Item images, loaded through the app's own Coil ImageLoader (BelroVexApp.newImageLoader); an empty URL shows none. */
package app.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun ItemImage(url: String) {
    // With an empty URL nothing is drawn, so the row keeps no space for it. The 48 by 27 dp box is
    // 16:9.
    if (url.isNotEmpty()) AsyncImage(url, null, Modifier.size(48.dp, 27.dp))
}

/** A tappable row: the item's image, then its text. */
@Composable
fun ImageRow(image: String, text: String, onClick: () -> Unit) {
    // Padding comes after clickable, so the padded area also responds to taps.
    Row(Modifier.clickable(onClick = onClick).padding(12.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
        ItemImage(image)
        BasicText(text)
    }
}
