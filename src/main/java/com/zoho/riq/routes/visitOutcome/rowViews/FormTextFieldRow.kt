/*
 * Shows one form field either as read-only text or as an editable input, depending on isEditable
 * and on whether the incoming value is blank. The incoming value is first normalised into
 * displayValue: null and "null" become empty, a trailing ".0" is dropped for whole numbers, and a
 * currency symbol is prefixed. That normalised value seeds the editable state. In read-only mode,
 * email, website and phone values become one tappable link that launches another app, free text
 * gets each URL turned into a link, and other types show plain text. In edit mode each change is
 * filtered by type against maxLength and decimalPlaces before the state and the caller are
 * updated. An over-length change sets a flag that shows a toast once and then clears it.
 */
package com.zoho.riq.routes.visitOutcome.rowViews

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.riq.RouteIQApp
import com.zoho.riq.routes.visitOutcome.model.DataType
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.regex.Pattern

/**
 * maxLength null means no length limit, and decimalPlaces null means no limit on the digits after
 * the dot. For CURRENCY, onValueChange receives the number without the symbol. For other types it
 * receives the accepted text.
 */
@Composable
fun FormTextFieldRow(
    dataType: DataType,
    value: String?,
    onValueChange: (String) -> Unit,
    isEditable: Boolean = true,
    maxLength: Int? = null,
    decimalPlaces: Int? = 2,
    currencysymbol: String? = "",
    showError:Boolean = false,
    onImeAction: (() -> Unit)? = null
) {
    // This sits in the composable body, so it runs on every recomposition, not only on the first
    // render.
    RouteIQLogger.log(
        0, "RIQ_FLOW_LOGS", "Rendering FormTextFieldRow for type: " +
                "$dataType with value: '$value' , isEditable: $isEditable" +
                " , currencysymbol: $currencysymbol"+" , decimalPlaces: $decimalPlaces "
    )
    // Regex to detect URLs in plain text
    val URL_PATTERN = Pattern.compile("(https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)")

    // A null value is treated as empty from here on.
    val safeValue = value ?: ""
    // A value that arrives as the literal text "null" is also shown as empty. Only this exact
    // string is matched.
    val sanitizedValue = if (value == "null") "" else safeValue
    // Keyed only on sanitizedValue. A change to dataType or currencysymbol alone does not
    // recompute it.
    val displayValue = remember(sanitizedValue) {
        when (dataType) {
            DataType.INTEGER, DataType.BIGINT -> {
                // Only an exact ".0" suffix is removed, so "12.0" becomes "12" while "12.00" and
                // "12.5" are unchanged.
                if (sanitizedValue.endsWith(".0")) {
                    sanitizedValue.removeSuffix(".0")
                } else {
                    sanitizedValue
                }

            }

            DataType.DOUBLE -> {
                // Both "0.0" and "0" become "0", and "3.0" becomes "3". Other decimals such as
                // "3.25" pass through as they are.
                if (sanitizedValue == "0.0" || sanitizedValue == "0") {
                    "0"
                } else if (sanitizedValue.endsWith(".0")) {
                    sanitizedValue.removeSuffix(".0")
                } else {
                    sanitizedValue
                }
            }

            DataType.CURRENCY -> {
                when {
                    // With symbol "$", a value "$10" is kept as is instead of becoming "$$10".
                    !currencysymbol.isNullOrBlank() && sanitizedValue.startsWith(currencysymbol) -> {
                        sanitizedValue
                    }
                    // The value "10" becomes "$10". A blank value skips this case, so an empty
                    // amount shows no lone symbol.
                    !currencysymbol.isNullOrBlank() && sanitizedValue.isNotBlank() -> {
                        "$currencysymbol$sanitizedValue"
                    }
                    else -> {
                        sanitizedValue
                    }
                }
            }
            else -> {
                sanitizedValue
            }
        }
    }
    // remember has no key here, so the state is seeded from displayValue only on first
    // composition. Later changes to value from the caller do not replace what the field holds.
    var textValue by remember { mutableStateOf(TextFieldValue(displayValue)) }
    val context = LocalContext.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Set by the edit handlers when input exceeds maxLength. It is read and reset by the
    // LaunchedEffect at the end of this function.
    val showMaxLengthError = remember { mutableStateOf(false) }

    // Every type uses ImeAction.Done, so the keyboard's action key always reaches onDoneAction.
    // Only the keyboard layout differs by type.
    val keyboardOptions = when (dataType) {
        DataType.INTEGER, DataType.BIGINT -> KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        )
        DataType.DOUBLE, DataType.CURRENCY -> KeyboardOptions(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done
        )
        DataType.EMAIL -> KeyboardOptions(
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done
        )
        DataType.WEBSITE -> KeyboardOptions(
            keyboardType = KeyboardType.Uri,
            imeAction = ImeAction.Done
        )
        DataType.PHONE -> KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done
        )
        else -> KeyboardOptions.Default.copy(imeAction = ImeAction.Done)
    }

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Re-created only when the keyboard controller, focus manager or callback changes. The
    // keyboard is hidden and focus cleared before the caller's onImeAction runs.
    val onDoneAction: (KeyboardActionScope.() -> Unit) = remember(keyboard, focusManager, onImeAction) {
        {
            keyboard?.hide()
            focusManager.clearFocus()
            onImeAction?.invoke()
        }
    }
    val keyboardActions = KeyboardActions(onDone = onDoneAction)
    Column() {
    // Links and read-only text are shown only when there is something to show. A blank
    // non-editable value falls to the else branch and renders a disabled BasicTextField.
    if (!isEditable && sanitizedValue.isNotBlank()) {
        when (dataType) {
            DataType.EMAIL, DataType.WEBSITE -> {
                val emailLink = if (dataType == DataType.EMAIL)
                    "mailto:$sanitizedValue" else
                    if (sanitizedValue.startsWith("http"))
                        sanitizedValue else "https://$sanitizedValue"

                // The whole value is one span annotated with tag "URL". pop() closes that
                // annotation so the click lookup below finds it at any offset inside the text.
                val annotatedString = buildAnnotatedString {
                    pushStringAnnotation("URL", emailLink)
                    withStyle(SpanStyle(color = Color(0xFF007AFF), textDecoration = TextDecoration.Underline)) {
                        append(sanitizedValue)
                    }
                    pop()
                }

                // Lets the user long-press and copy the value. Taps still go to ClickableText.
                SelectionContainer {
                    ClickableText(
                        text = annotatedString,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp),
                        style = LocalTextStyle.current.copy(
                            color = Color(0xFF007AFF),
                            textDecoration = TextDecoration.Underline
                        ),
                        onClick = {
                            annotatedString.getStringAnnotations("URL", it, it)
                                .firstOrNull()?.let { annotation ->
                                    val uri = Uri.parse(annotation.item)
                                    // ACTION_SENDTO with a mailto URI opens an email app.
                                    // ACTION_VIEW opens a browser for the website.
                                    val intent = if (dataType == DataType.EMAIL)
                                        Intent(Intent.ACTION_SENDTO, uri) // Email
                                    else
                                        Intent(Intent.ACTION_VIEW, uri) // Website
                                    // startActivity throws ActivityNotFoundException when no app
                                    // handles the intent. That case is caught and shown as a toast
                                    // instead of crashing.
                                    try {
                                        context.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        // The message names the kind of app that is missing, email
                                        // or browser, to match the link type.
                                        val warningMsg = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,arrayOf(if (dataType == DataType.EMAIL) RIQStringsConstants.instance.EMAIL else RIQStringsConstants.instance.BROWSER))
                                        ToastUtil.displayWarningMessage(warningMsg)
                                    }
                                }
                        }
                    )
                }
            }

            DataType.PHONE -> {
                // "555 1234" becomes "tel:555 1234". Uri.parse below turns it into the dial
                // target.
                val phoneLink = "tel:$sanitizedValue"
                val annotatedString = buildAnnotatedString {
                    pushStringAnnotation("URL", phoneLink)
                    withStyle(SpanStyle(color = Color(0xFF007AFF), textDecoration = TextDecoration.Underline)) {
                        append(sanitizedValue)
                    }
                    pop()
                }

                SelectionContainer {
                    ClickableText(
                        text = annotatedString,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp),
                        style = LocalTextStyle.current.copy(
                            color = Color(0xFF007AFF),
                            textDecoration = TextDecoration.Underline
                        ),
                        onClick = {
                            annotatedString.getStringAnnotations("URL", it, it)
                                .firstOrNull()?.let { annotation ->
                                    val uri = Uri.parse(annotation.item)
                                    // ACTION_DIAL opens the dialer with the number filled in. It
                                    // does not place the call.
                                    val intent = Intent(Intent.ACTION_DIAL, uri)
                                    try {
                                        context.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        val warningMsg = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,arrayOf(
                                            RIQStringsConstants.instance.PHONE))
                                        ToastUtil.displayWarningMessage(warningMsg)
                                    }
                                }
                        }
                    )
                }
            }

            // Free text is scanned so that only the URL parts become links and the rest stays
            // plain.
            DataType.TEXT, DataType.TEXTAREA -> {
                val textValue = sanitizedValue
                // The matcher keeps its position between find() calls, so each pass of the loop
                // below moves to the next URL.
                val matcher = URL_PATTERN.matcher(textValue)
                val annotatedString = buildAnnotatedString {
                    var lastIndex = 0
                    while (matcher.find()) {
                        val start = matcher.start()
                        val end = matcher.end()
                        // Add regular text before URL
                        append(textValue.substring(lastIndex, start))
                        // Add clickable link
                        val url = textValue.substring(start, end)
                        pushStringAnnotation(tag = "URL", annotation = url)
                        withStyle(
                            style = SpanStyle(
                                color = Color(0xFF007AFF),
                                textDecoration = TextDecoration.Underline
                            )
                        ) {
                            append(url)
                        }
                        pop()
                        lastIndex = end
                    }
                    // Appends the text after the last link, " now" in that example. With no URL at
                    // all, lastIndex is still 0 and the whole text is appended here.
                    if (lastIndex < textValue.length) {
                        append(textValue.substring(lastIndex))
                    }
                }

                SelectionContainer {
                    ClickableText(
                        text = annotatedString,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp),
                        style = LocalTextStyle.current.copy(fontSize = 14.sp),
                        onClick = { offset ->
                            annotatedString.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { annotation ->
                                try {
                                    // NEW_TASK is set because the activity is started from the
                                    // application object, not an Activity. Android requires this
                                    // flag in that case.
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item)).apply {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    // resolveActivity checks for a handler before starting, so a
                                    // missing browser gives a toast instead of an exception. The
                                    // catch below handles other failures.
                                    val pm = RouteIQApp.appGlobalInstance.packageManager ?: return@let
                                    if (intent.resolveActivity(pm) != null) {
                                        RouteIQApp.appGlobalInstance.startActivity(intent)
                                    } else {
                                        val warningMsg = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,arrayOf(
                                            RIQStringsConstants.instance.BROWSER))
                                        ToastUtil.displayWarningMessage(warningMsg)
                                    }
                                } catch (e: Exception) {
                                    // Any failure while building or starting the intent is logged
                                    // and shown with the same browser warning.
                                    RouteIQLogger.log(0,
                                        "RIQ_EXCEPTION", "<--- Failed to open URL: ${e.message} --->")
                                    val warningMsg = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.SUPPORTED_APP_REQUIRED,arrayOf(
                                        RIQStringsConstants.instance.BROWSER))
                                    ToastUtil.displayWarningMessage(warningMsg)
                                }
                            }
                        }
                    )
                }
            }

            else -> {
                // Other types show displayValue, not sanitizedValue. Numbers therefore appear
                // without ".0" and currency appears with its symbol.
                SelectionContainer {
                    Text(
                        text = displayValue,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp),
                        style = LocalTextStyle.current.copy(fontSize = 14.sp)
                    )
                }
            }
        }
    } else {
        // 14sp matches the font size of the read-only text above.
        val editableTextStyle = MaterialTheme.typography.body1.copy(fontSize = 14.sp)
        // The field is controlled: it only changes when onValueChange assigns textValue. Any
        // change a branch rejects leaves the shown text as it was.
        BasicTextField(
            value = textValue,
            onValueChange = { newTextValue ->
                val newText = newTextValue.text
                RouteIQLogger.log(
                    0, "RIQ_FLOW_LOGS", "FormTextFieldRow input change for type: " +
                            "$dataType , new input: '$newText' "
                )
                if (dataType == DataType.DOUBLE) {
                    // Only digits and dots are allowed, so "-" or "," is silently ignored. An
                    // empty string passes and clears the field.
                    if (newText.all { it.isDigit() || it == '.' }) {
                        val dotCount = newText.count { it == '.' }
                        // A second dot is rejected without any message.
                        if (dotCount <= 1) {
                            val dotIndex = newText.indexOf('.')
                            val decimalPartLength = if (dotIndex != -1) {
                                newText.substring(dotIndex + 1).length
                            } else {
                                0
                            }
                            val wholePartLength = if (dotIndex != -1) {
                                newText.substring(0, dotIndex).length
                            } else {
                                newText.length
                            }
                            // The dot is not counted. "123.45" gives 3 + 2 = 5, which passes when
                            // maxLength is 5, but "123.456" gives 6 and raises the max-length
                            // toast.
                            val totalLength = wholePartLength + decimalPartLength
                            val isTotalLengthWithinLimit = totalLength <= (maxLength ?: Int.MAX_VALUE)
                            if (isTotalLengthWithinLimit.not()) {
                                showMaxLengthError.value = true
                                return@BasicTextField
                            }
                            // With decimalPlaces 2, "1.234" is dropped silently, with no toast,
                            // and the field keeps "1.23".
                            val isDecimalWithinLimit = decimalPlaces == null || decimalPartLength <= decimalPlaces
                            if (isDecimalWithinLimit) {
                                // The cursor is always placed at the end of the text. An edit in
                                // the middle therefore moves the cursor to the end.
                                textValue = TextFieldValue(text = newText, selection = TextRange(newText.length))
                                onValueChange(newText)
                            }
                        }
                    }
                } else if (dataType == DataType.CURRENCY) {
                    // Strip the currency symbol from the input
                    var rawInput = newText.replace(currencysymbol ?: "", "")
                    // The symbol is removed wherever it occurs, so "$12.5" becomes "12.5". The
                    // rest must be digits with at most one dot.
                    if (!rawInput.all { it.isDigit() || it == '.' } || rawInput.count { it == '.' } > 1) {
                        return@BasicTextField
                    }
                    val dotIndex = rawInput.indexOf('.')
                    val decimalPartLength = if (dotIndex != -1) {
                        rawInput.substring(dotIndex + 1).length
                    } else {
                        0
                    }

                    val wholePartLength = if (dotIndex != -1) {
                        rawInput.substring(0, dotIndex).length
                    } else {
                        rawInput.length
                    }
                    val totalLength = wholePartLength + decimalPartLength
                    // The same digit count as DOUBLE applies, with the dot and symbol excluded.
                    // For example, "$1234.5" counts 5.
                    if ((totalLength > (maxLength ?: Int.MAX_VALUE))) {
                        showMaxLengthError.value = true
                        return@BasicTextField
                    }

                    // Extra decimal digits are dropped silently, as in the DOUBLE branch.
                    if (decimalPlaces != null && decimalPartLength > decimalPlaces) {
                        return@BasicTextField
                    }

                    // The field shows the symbol again while the caller gets the bare number: it
                    // shows "$12.5" and passes "12.5". When everything is deleted, rawInput is
                    // empty and the field still shows "$".
                    val finalText = (currencysymbol ?: "") + rawInput
                    textValue = TextFieldValue(text = finalText, selection = TextRange(finalText.length))
                    onValueChange(rawInput)
                } else {
                    // This local copy shadows the parameter inside this branch only. The toast at
                    // the end reads the parameter.
                    val maxLength = maxLength
                    // Important: Don't trim the text, just validate it
                    if (maxLength == null || newText.length <= maxLength) {
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "FormTextFieldRow input accepted for type: $dataType , maxlength->$maxLength ,  new input: '$newText' , ${newText.length}"
                        )
                        // Process the standard text field update
                        val processedText = if ((dataType == DataType.INTEGER || dataType == DataType.BIGINT) && newText.endsWith(".0")) {
                            newText.removeSuffix(".0")
                        } else {
                            newText
                        }
                        // copy keeps the user's cursor and selection, unlike the numeric branches,
                        // which always move the cursor to the end.
                        textValue = newTextValue.copy(text = processedText)
                        onValueChange(processedText)
                    } else {
                        RouteIQLogger.log(
                            0,
                            "RIQ_FLOW_LOGS",
                            "FormTextFieldRow input accepted for type: $dataType , maxlength->$maxLength ,  new input: '${newText}' , ${newText.length}"
                        )
                        // The over-length text is not applied, so the field keeps its previous
                        // content while the toast appears.
                        showMaxLengthError.value = true
                    }
                }
            },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            textStyle = editableTextStyle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp)
                .defaultMinSize(minHeight = 35.dp)
                .focusRequester(focusRequester),
            enabled = isEditable,
            decorationBox = { innerTextField ->
                SelectionContainer() {
                    Box(
                        Modifier.fillMaxWidth()
                    ) {
                        // This checks the incoming value, not the typed text, so the placeholder
                        // stays while the user types into a field that started empty.
                        if (sanitizedValue.isEmpty()) {
                            Text(
                                text = " ",
                                color = Color(0xFFBDBDBD),
                                fontSize = 16.sp,
                            )
                        }
                        // Drawn after the placeholder, so the real text is layered on top of it in
                        // the Box.
                        innerTextField()
                    }
                }
            })
    }
        // The flag puts the effect into composition. Its key is Unit, so it runs once per entry.
        if (showMaxLengthError.value) {
            // Resetting the flag removes the effect from composition. The next over-length input
            // then starts a new effect and a new toast.
            LaunchedEffect(Unit) {
                // Uses the maxLength parameter, so the message shows the same limit that was
                // checked.
                val warningMsg = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.MAX_ALLOWED_CHARACTERS_LENGTH, arrayOf(maxLength.toString()))
                ToastUtil.displayWarningMessageForShortDuration(warningMsg)
                showMaxLengthError.value = false
            }
        }
    }
}
