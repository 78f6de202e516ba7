/*
 * Renders a banner message with one underlined, tappable label spliced into it and calls
 * onLinkClick only when a tap lands on that label. The text is built as an AnnotatedString whose
 * label span carries an "EMAIL" annotation. The click handler looks that annotation up at the
 * tapped character offset. The whole text uses Roboto Regular at 13sp.
 */
package com.zoho.riq.util.cmpToastUtil

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.util.RouteIQLogger

@Composable
fun BannerHyperlinkText(
    modifier: Modifier = Modifier,
    textMessage: String? = null,
    labelText: String? = null,
    alignStart: TextAlign? = null,
    textColor: Color,
    onLinkClick: () -> Unit
) {
    RouteIQLogger.log(0, "BannerHyperlinkText", "fullText: $textMessage, labelText: $labelText")
    // The link label is inserted where the "{0}" placeholder appears in the message
    val parts = textMessage?.split("{0}")

    val annotatedStr = buildAnnotatedString {
        // A null message gives an empty prefix and suffix, so only the label shows; a message
        // without "{0}" is put entirely before the label; text after a second "{0}" is not
        // appended.
        append(parts?.getOrNull(0) ?: "")
        // labelText must be non-null here, or the !! throws a NullPointerException.
        pushStringAnnotation("EMAIL", labelText!!)
        // White text keeps the link white; any other textColor gets the link in blue 0xFF007AFF.
        withStyle(SpanStyle(color  = if (textColor == Color.White) textColor else Color(0xFF007AFF), textDecoration = TextDecoration.Underline)) {
            append(labelText)
        }
        pop()
        append(parts?.getOrNull(1) ?: "")
    }

    val familyRobotoRegular = FontFamily(
        Font(R.font.roboto_regular),
    )
    val roboto = TextStyle(
        color = textColor,
        fontSize = 13.sp,
        fontFamily = familyRobotoRegular,
        textAlign = alignStart ?: TextAlign.Start,
        lineHeight = 16.sp
    )


    // Keyed on the built string and the callback, so the handler is rebuilt whenever either of
    // them changes.
    val onClick: (Int) -> Unit = remember(annotatedStr, onLinkClick) {
        { offset: Int ->
            val anno = annotatedStr.getStringAnnotations("EMAIL", offset, offset).firstOrNull()
            if (anno != null) {
                onLinkClick()
            }
        }
    }

    ClickableText(
        text = annotatedStr,
        modifier = modifier,
        style = roboto,
        onClick = onClick
    )
}
