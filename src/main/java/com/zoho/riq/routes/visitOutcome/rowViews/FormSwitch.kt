/*
 * Renders a boolean form field as an interactive switch when `enabled`, or as a read-only tick or
 * dash otherwise. A toggle reports the field's `apiName` and the new value through
 * `onCheckedChange`. The switch position comes only from the `checked` parameter, so the caller
 * must hold the state and recompose with the new value, or the switch will not appear to move.
 * Because `enabled` defaults to false, callers get the read-only form unless they opt in.
 */
package com.zoho.riq.routes.visitOutcome.rowViews

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zoho.riq.R
import com.zoho.riq.util.RouteIQLogger

@Composable
fun FormSwitch(apiName:String,checked:Boolean,onCheckedChange:(String,Boolean) -> Unit,enabled:Boolean=false){

    val focusManager = LocalFocusManager.current
    // Logged on every composition, which makes it easy to see whether the caller recomposed after
    // a toggle.
    RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "FormSwitch on open -------- checked: ${checked} , enabled: ${enabled}")

    Box(
        modifier = Modifier.height(40.dp).fillMaxWidth()
            .padding(start = 10.dp, end = 10.dp),
        contentAlignment = if (enabled) Alignment.CenterEnd else Alignment.CenterStart
    ) {

        if(enabled) {
            Switch(
                checked = checked,
                onCheckedChange = {
                    if(it){
                        RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "FormSwitch inside  ON case -------- onCheckedChange - checkedvalue: ${checked} , new value : ${it} , enabled: ${enabled}")

                    }
                    else{
                        RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "FormSwitch inside OFF case -------- onCheckedChange - checkedvalue: ${checked} , new value : ${it} , enabled: ${enabled}")

                    }
                    onCheckedChange(apiName, it)
                },
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colorResource(R.color.riqBlueHighlight),
                    checkedTrackColor = colorResource(R.color.riqBlueCTADisableColor),
                    uncheckedThumbColor = colorResource(R.color.background_grey),
                    uncheckedTrackColor = colorResource(id = R.color.riqGrey)
                )
            )

        }
        else{
            // In read-only mode a true value shows a tick and a false value shows a dash, so "off"
            // still has a visible mark.
            if (checked) {
                Icon(
                    painter = painterResource(R.drawable.rq_tick_icon),
                    contentDescription = "Checked",
                    tint = colorResource(R.color.black),
                    modifier = Modifier.size(18.dp)
                )
            } else {
                Text(
                    text = "-",
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 16.sp
                )
            }

        }
    }

}
