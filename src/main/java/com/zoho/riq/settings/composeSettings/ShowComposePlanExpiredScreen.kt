/*
 * Draws a full-screen plan-expired view: a cropped background image under a 70% black overlay, a
 * white sign-out circle in the top-right corner, and a centered 320dp white card with a title, a
 * description, an image and purchase buttons. All card text and the two visibility flags come from
 * viewModel.uiState, collected with collectAsStateWithLifecycle so collection follows the host
 * lifecycle. A keyed LaunchedEffect asks the view model to rebuild that state from planMeta and
 * userProfile, and another clears any error message. Button taps go to the caller's callbacks, and
 * sign-out notifies the view model first. When isLoading is true, a translucent layer with a
 * spinner covers the card.
 */
package com.zoho.riq.settings.composeSettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger

/**
 * Composable showing the plan expired screen
 */
@Composable
fun ShowComposePlanExpiredScreen(
    planMeta: PlanMeta?,
    userProfile: Boolean?,
    onSignOut: () -> Unit,
    onBuyNow: () -> Unit,
    onExtendTrial: () -> Unit,
    onDialogDismiss: () -> Unit,
    viewModel: PlanExpiredViewModel
) {
    // Back handler is registered disabled, so back presses are not intercepted here
    BackHandler(enabled = false) {
        RouteIQLogger.log(0, "ShowComposePlanExpiredScreen", "Back button pressed in Compose - preventing navigation")
    }
    
    // Hide any extended FABs on map
    MainActivity.mainInstance.hideExtendedFabsonMap()
    
    // Get current UI state
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    
    // Initialize state whenever plan meta or user profile changes
    LaunchedEffect(planMeta, userProfile) {
        // The effect runs once on first composition and restarts only when planMeta or userProfile
        // differ from the previous keys, so recompositions with the same values do not call
        // initializeState again.
        viewModel.initializeState(planMeta, userProfile)
    }

    //clearing the error as soon as it is shown
    state.errorMessage?.let { message ->
        LaunchedEffect(message) {
            // This effect sits inside the let block, so it leaves the composition once
            // errorMessage becomes null. A later error, even one with the same text, then starts a
            // fresh effect and is cleared again.
            viewModel.clearError()
        }
    }

    // Dialog content
    Box(modifier = Modifier.fillMaxSize()) {
        // Background image
        Image(
            painter = painterResource(id = R.drawable.expiry_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        
        // Dark overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xB3000000))
        )
        
        // Sign out button at top-right
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(40.dp)
                .size(40.dp)
                .background(Color.White, CircleShape)
                .clickable { 
                    // The view model is told first, and the caller's onSignOut runs after it in
                    // the same click.
                    viewModel.onSignOutClicked()
                    onSignOut() 
                },
            contentAlignment = Alignment.Center
        ) {
            // The 24dp icon sits centered in the 40dp white circle, leaving an 8dp ring on each
            // side.
            Icon(
                painter = painterResource(id = R.drawable.riq_signout_icon),
                contentDescription = "Sign Out",
                modifier = Modifier.size(24.dp),
                tint = Color.Red
            )
        }
        
        // Main plan expired content card
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.Center),
            contentAlignment = Alignment.TopStart // Align card to top-start
        ) {
            // The outer Box shrinks to the card's own size through
            // wrapContentSize(Alignment.Center) and is centered on screen, so its TopStart content
            // alignment adds no visible offset to this fixed-width card.
            Card(
                modifier = Modifier
                    .width(320.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // This wrapper Box lets the loading layer below stack on top of the Column and
                // take its exact bounds.
                Box {
                    // Padding is applied before fillMaxWidth, so the Column spans the full 320dp
                    // card and its children get 320 − 2×24 = 272dp of width.
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 24.dp, vertical = 24.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The title and description strings come straight from the current UI
                        // state, so they change whenever initializeState or any other state update
                        // replaces them.
                        Text(
                            text = state.titleText,
                            color = Color(0xFF222222),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium
                        )
                        
                        // The spacers (8dp, 20dp, 20dp) together with the image's own 8dp vertical
                        // padding set the card's vertical rhythm; changing one shifts everything
                        // below it.
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        Text(
                            text = state.descriptionText,
                            color = Color(0xFF444444),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                        
                        Spacer(modifier = Modifier.height(20.dp))
                        
                        // Trial expired image
                        Image(
                            painter = painterResource(id = R.drawable.rq_trail_expired),
                            contentDescription = "Trial Expired",
                            modifier = Modifier
                                .height(180.dp)
                                .width(180.dp)
                                .padding(vertical = 8.dp)
                        )
                        
                        Spacer(modifier = Modifier.height(20.dp))
                        
                        // Buttons section (hidden for FLEX plan)
                        if (AppUtil.planID != Constants.FLEX_PLAN_ID) {
                            // With the extend-trial flag set, both buttons get weight 1f and split
                            // the row: (272 − 10) / 2 = 131dp each. Otherwise a single 150dp
                            // button is shown, centered by the Column's horizontal alignment.
                            if (state.showExtendTrialButton) {
                                // Two buttons layout
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                                ) {
                                    // Buy Now button (left)
                                    Button(
                                        onClick = { onBuyNow() },
                                        modifier = Modifier.weight(1f),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = colorResource(id = R.color.colorPrimary)
                                        )
                                    ) {
                                        // This is 12sp, smaller than the 14sp in the single-button
                                        // layout, because each button here has only about 131dp of
                                        // width.
                                        Text(
                                            text = state.primaryButtonText,
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Normal
                                        )
                                    }
                                    
                                    // Extend Trial button (right)
                                    OutlinedButton(
                                        onClick = { onExtendTrial() },
                                        modifier = Modifier.weight(1f),
                                        border = BorderStroke(1.dp, colorResource(id = R.color.colorPrimary)),
                                        colors = ButtonDefaults.outlinedButtonColors(
                                            containerColor = Color.Transparent
                                        )
                                    ) {
                                        // The transparent container lets the white card show
                                        // through, and the text uses colorPrimary to match the 1dp
                                        // border.
                                        Text(
                                            text = state.secondaryButtonText,
                                            color = colorResource(id = R.color.colorPrimary),
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Normal
                                        )
                                    }
                                }
                            } else {
                                // Single button layout
                                Button(
                                    onClick = { onBuyNow() },
                                    modifier = Modifier
                                        .width(150.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colorResource(id = R.color.colorPrimary)
                                    )
                                ) {
                                    // The label uses 14sp here because the button has its 150dp
                                    // width to itself.
                                    Text(
                                        text = state.primaryButtonText,
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                    }
                    // The loading layer is declared after the Column, so it draws on top of the
                    // title, image and buttons.
                    if(state.isLoading) {
                        // matchParentSize takes the size the Column gave the wrapper Box without
                        // affecting that measurement. The 0.7 white alpha leaves the card content
                        // faintly visible underneath.
                        Box(modifier = Modifier
                            .matchParentSize()
                            .background(Color.White.copy(alpha = 0.7f)),
                            contentAlignment = Alignment.Center) {
                            // The spinner uses the same colorPrimary as the buttons and is
                            // centered over the whole card.
                            CircularProgressIndicator(color = colorResource(id = R.color.colorPrimary))
                        }
                    }
                }
            }
        }
    }
}
