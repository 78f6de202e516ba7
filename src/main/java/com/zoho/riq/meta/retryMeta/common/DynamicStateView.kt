/*
 * Renders a single full-screen empty, error or retry state from the parameters alone, without
 * holding any state of its own. Colors and fonts are resolved from app resources first. An outer
 * Box then fills the screen and centers one white card. Inside the card, a Column stacks its
 * children in a fixed order: title, description, illustration, primary button and feedback link.
 * The last three appear only when their guarding parameters allow it.
 */
package com.zoho.riq.meta.retryMeta.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

/**
 * Full-screen placeholder with a centered white card.
 *
 * The card contains a title, a description, an optional illustration,
 * an optional primary action button, and an optional "Send feedback" link.
 * When no feedback callback is given, the feedback link uses the primary action.
 */
@Composable
fun DynamicStateView(
    title: String,
    descriptionText: String,
    backgroundColor: Color = Color.Transparent,
    primaryButtonText: String? = null,
    showFeedback: Boolean = false,
    onPrimaryButtonTap: (() -> Unit)? = null,
    onFeedbackTap: (() -> Unit)? = onPrimaryButtonTap,
    illustrationResId: Int? = null
) {
    // Both text colors come from the same black resource. colorResource reads it during
    // composition, so the value follows the resource set for the current configuration.
    val titleColor = colorResource(R.color.black)
    val descriptionColor = colorResource(R.color.black)
    val white = colorResource(R.color.white)
    val colorPrimary = colorResource(R.color.colorPrimary)
    // Medium weight is used only for the title; the description, button label and feedback link
    // all use the regular family.
    val regularFamily = FontFamily(Font(R.font.riq_roboto_regular))
    val mediumFamily = FontFamily(Font(R.font.riq_roboto_medium))

    // The 18dp horizontal inset on each side makes the card the screen width minus 36dp. With the
    // transparent default background, whatever lies behind this view stays visible around the
    // card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        // With zero tonal and shadow elevation and no border, the card is set apart from the
        // background only by its white fill and 22dp rounded corners.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            color = white,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null
        ) {
            // Padding is 10dp on each side, 25dp on top and 20dp at the bottom, and every child is
            // centered horizontally.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, top = 25.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    style = TextStyle(
                        color = titleColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = mediumFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = 25.sp
                    )
                )

                // The description sits 25dp below the title and takes 95% of the card's inner
                // width, so long text wraps slightly inside the title's width.
                Text(
                    text = descriptionText,
                    modifier = Modifier
                        .padding(top = 25.dp)
                        .fillMaxWidth(0.95f),
                    style = TextStyle(
                        color = descriptionColor,
                        fontSize = 15.sp,
                        fontFamily = regularFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp
                    )
                )

                // The image is treated as decorative: a null contentDescription means
                // accessibility services skip it. It is drawn as a fixed 220dp square.
                if (illustrationResId != null) {
                    Image(
                        painter = painterResource(illustrationResId),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .size(220.dp)
                    )
                }

                // Both the label and the callback must be non-null; supplying only one of them
                // renders no button at all.
                if (primaryButtonText != null && onPrimaryButtonTap != null) {
                    // Zero content padding lets the label determine the width above the 150dp by
                    // 40dp minimum. The shadow uses the same 12dp rounded shape as the button so
                    // its outline matches the edges.
                    Button(
                        onClick = onPrimaryButtonTap,
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .defaultMinSize(minWidth = 150.dp, minHeight = 40.dp)
                            .shadow(
                                elevation = 8.dp,
                                shape = RoundedCornerShape(12.dp),
                                ambientColor = Color(0x662D8EFF),
                                spotColor = Color(0x662D8EFF)
                            ),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorPrimary
                        ),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                    ) {
                        Text(
                            text = primaryButtonText,
                            style = TextStyle(
                                color = white,
                                fontSize = 17.sp,
                                fontFamily = regularFamily,
                                textAlign = TextAlign.Center,
                                lineHeight = 22.sp
                            )
                        )
                    }
                }

                // Because onFeedbackTap defaults to onPrimaryButtonTap, passing showFeedback =
                // true with only onPrimaryButtonTap makes the link run the primary action. Passing
                // onFeedbackTap = null explicitly hides the link even when showFeedback is true.
                if (showFeedback && onFeedbackTap != null) {
                    TextButton(
                        onClick = { onFeedbackTap() },
                        modifier = Modifier
                            .padding(top = 4.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The label comes from the shared RIQStringsConstants instance rather than
                        // from a parameter, so callers cannot change it. It is underlined in the
                        // primary color so it reads as a link.
                        Text(
                            text = RIQStringsConstants.instance.SEND_FEEDBACK,
                            style = TextStyle(
                                color = colorPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = regularFamily,
                                textDecoration = TextDecoration.Underline,
                                textAlign = TextAlign.Center,
                                lineHeight = 18.sp
                            )
                        )
                    }
                }
            }
        }
    }
}
