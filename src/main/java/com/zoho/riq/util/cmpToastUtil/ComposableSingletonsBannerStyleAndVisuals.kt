/*
 * Holds three reusable composable lambdas that draw banner icons and fit the leadingIcon and
 * trailingIcon slots of BannerVisuals. Each lambda loads its drawable with painterResource when it
 * composes. Two of them draw the info drawable as an Icon, at 20 dp and 18 dp. The third draws the
 * warning drawable as an Image at 24 dp. Keeping them as object properties reuses the same lambda
 * instance on every access.
 */
package com.zoho.riq.util.cmpToastUtil

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zoho.riq.R

internal object ComposableSingletonsBannerStyleAndVisuals {
    val infoIconWhite20 =
        @Composable {
            val painter =
                painterResource(R.drawable.info_icon_white)

            Icon(
                painter = painter,
                contentDescription = "Info",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }


    val warningIcon24 =
        @Composable {

            val painter =
                painterResource(R.drawable.mrq_warning_toast_icon)

            // Image applies no tint, so the warning drawable keeps its own colors.
            Image(
                painter = painter,
                contentDescription = "Warning",
                modifier = Modifier.size(24.dp)
            )
        }

    /**
     * No tint is passed here, so Icon falls back to the current content color instead of white.
     */
    val infoIconWhite18 =
        @Composable {

            val painter = painterResource(R.drawable.info_icon_white)

            Icon(
                painter = painter,
                contentDescription = "Info",
                modifier = Modifier.size(18.dp)
            )
        }
}
