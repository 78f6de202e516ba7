package com.zoho.riq.settings.composeSettings

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

// Shared composable slots of the available credits screen's top bar
object ComposableSingletonsAvailableCreditsComposeScreenKt {

    // Top bar title
    internal val titleLambda: @Composable () -> Unit = {
        Text(
            text = RIQStringsConstants.getInstance().AVAILABLE_CREDITS,
            color = colorResource(R.color.white),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
    }

    // Navigation back icon
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.rq_back_white_icon),
            contentDescription = RIQStringsConstants.getInstance().BACK
        )
    }

    // Shop cart action icon
    internal val shopIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.rq_ic_shop_cart),
            contentDescription = "Shop",
            tint = colorResource(R.color.white)
        )
    }
}
