/*
 * Renders a settings screen that lists a plan's address and route add-on credit balances inside a
 * Material 3 scaffold. The entry composable turns PlanMeta into an AddOnCredits holder through
 * createAddOnCredits and hands it to ContentScrollView. That view shows one untitled
 * CreditsSection for prepaid plans, or two titled sections (thresholds, then credits) when
 * postpaid is enabled. Each section draws a white card of CreditRow entries separated by dividers,
 * and a value is colored red when its count is zero or below and green otherwise. The extension
 * members at the end supply the row labels and the number formatting.
 */
package com.zoho.riq.settings.composeSettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.ui.res.painterResource
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zoho.riq.R
import com.zoho.riq.meta.PlanMeta.model.AddOnCredit
import com.zoho.riq.meta.PlanMeta.model.AddOnCreditType
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun AvailableCreditsComposeScreen(
    planMeta: PlanMeta,
    onBackClick: () -> Unit,
    onShopClick: () -> Unit = {}
) {
    // Not wrapped in remember, so the list is rebuilt on every recomposition; this is cheap
    // because it reads at most two map entries.
    val addOnCredits = createAddOnCredits(planMeta)
    // Runs on every composition of this function and logs the admin and CRM-paid flags; the
    // actions slot below logs the same message again whenever the top bar recomposes.
    RouteIQLogger.log(
        0,
        "AvailableCreditsComposeScreen",
        "Checking if shop icon should be displayed - isAdminUser: ${AppUtil.isAdminUser()}, isCRMPaid: ${AppUtil.isCRMPaid()}"
    )
    
    // The content lambda applies the scaffold's paddingValues, so the list starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = RIQStringsConstants.instance.AVAILABLE_CREDITS,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                actions = {
                    RouteIQLogger.log(
                        0,
                        "AvailableCreditsComposeScreen",
                        "Checking if shop icon should be displayed - isAdminUser: ${AppUtil.isAdminUser()}, isCRMPaid: ${AppUtil.isCRMPaid()}"
                    )
                    if (AppUtil.isStoreAccessAllowed) {
                        RouteIQLogger.log(
                            0,
                            "AvailableCreditsComposeScreen",
                            "Checking if shop icon should be displayed - isAdminUser: ${AppUtil.isAdminUser()}, isCRMPaid: ${AppUtil.isCRMPaid()}"
                        )
                        // The shop button is composed only when AppUtil.isStoreAccessAllowed is
                        // true; onShopClick defaults to an empty lambda, so a tap does nothing
                        // unless the caller passes a handler.
                        IconButton(onClick = onShopClick) {
                            Icon(
                                painter = painterResource(R.drawable.rq_ic_shop_cart),
                                contentDescription = null
                            )
                        }
                    }
                },
                windowInsets = TopAppBarDefaults.windowInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorResource(R.color.colorPrimary),
                    navigationIconContentColor = colorResource(R.color.white),
                    titleContentColor = colorResource(R.color.black)
                )
            )
        },
        containerColor = colorResource(R.color.drop_down_bgcolor)
    ) { paddingValues ->
        ContentScrollView(
            addOnCredits = addOnCredits,
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        )
    }
}

/**
 * Picks entries in a fixed order, address before route, so row order never depends on map
 * iteration order. Other types in the map, such as user or tracker credits, are never added, and
 * absent keys are simply skipped. The list can hold 0, 1 or 2 items; for example, a map holding
 * only ROUTE_CREDITS yields one row and no divider.
 */
private fun createAddOnCredits(planMeta: PlanMeta): AddOnCredits {
    // A null postpaidConfig or a disabled one both count as prepaid, because only an explicit true
    // passes the comparison.
    val isPostpaid = planMeta.postpaidConfig?.isEnabled == true
    val addOns = mutableListOf<AddOnCredit>()
    
    planMeta.addOnCredits[AddOnCreditType.ADDRESS_CREDITS]?.let {
        addOns.add(it)
    }
    planMeta.addOnCredits[AddOnCreditType.ROUTE_CREDITS]?.let {
        addOns.add(it)
    }
    
    return AddOnCredits(addOns, isPostpaid)
}

@Composable
private fun ContentScrollView(
    addOnCredits: AddOnCredits,
    modifier: Modifier = Modifier
) {
    // The 8dp content padding and the 8dp spacing between items add to each section's own top
    // padding.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 8.dp
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Postpaid plans get an extra threshold section first, and its rows show the postpaid
        // display text instead of the prepaid count.
        if (addOnCredits.isPostpaid) {
            item {
                CreditsSection(
                    addOnCredits = addOnCredits,
                    title = RIQStringsConstants.instance.AVAILABLE_THRESHOLDS,
                    showPercent = true
                )
            }
        }
        
        // This section is always shown and receives the same addOns list as the threshold section.
        // It has a title only for postpaid plans, so a prepaid plan sees a single untitled card.
        item {
            CreditsSection(
                addOnCredits = addOnCredits,
                title = if (addOnCredits.isPostpaid) RIQStringsConstants.instance.AVAILABLE_CREDITS else null,
                showPercent = false
            )
        }
    }
}

@Composable
private fun CreditsSection(
    addOnCredits: AddOnCredits,
    title: String?,
    showPercent: Boolean
) {
    // The top padding is 16dp when a title exists and 8dp otherwise. For example, an untitled
    // prepaid card starts 8dp (content padding) plus 8dp, which is 16dp, below the bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (title != null) 16.dp else 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        title?.let {
            SectionTitle(
                title = it,
                modifier = Modifier.padding(start = 16.dp)
            )
        }
        
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // A divider follows every row except the last. With two add-ons, index 0 < 1 draws
                // one and index 1 does not. An empty list leaves the card with no rows.
                addOnCredits.addOns.forEachIndexed { index, addOn ->
                    CreditRow(
                        addOn = addOn,
                        showThreshold = showPercent
                    )
                    if (index < addOnCredits.addOns.size - 1) {
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            thickness = 0.5.dp,
                            color = colorResource(R.color.riq_divider_line_color)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(
    title: String,
    modifier: Modifier = Modifier
) {
    Text(
        text = title,
        modifier = modifier,
        color = colorResource(R.color.bg_text_sec),
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun CreditRow(
    addOn: AddOnCredit,
    showThreshold: Boolean
) {
    // SpaceBetween pins the label to the start edge and the value to the end edge, whatever the
    // text lengths.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = addOn.type.displayName,
            color = colorResource(R.color.black),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        
        if (showThreshold) {
            // Show threshold display text for postpaid
            RouteIQLogger.log(
                0,
                "AvailableCreditsComposeScreen",
                "Displaying postpaid threshold for ${addOn.type.displayName}: ${addOn.postpaidCreditDisplayText}"
            )
            // The text and the color come from different fields. The text falls back to "0" when
            // postpaidCreditDisplayText is null. The color is decided by postpaidCreditsAvailable,
            // with null treated as 0, so a missing count shows red.
            Text(
                text = addOn.postpaidCreditDisplayText ?: "0",
                color = if ((addOn.postpaidCreditsAvailable ?: 0) <= 0) {
                    colorResource(R.color.active_red)
                } else {
                    colorResource(R.color.active_green)
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End
            )
        } else {
            // Show formatted credits for prepaid
            RouteIQLogger.log(
                0,
                "AvailableCreditsComposeScreen",
                "Displaying prepaid credits for ${addOn.type.displayName}: ${addOn.prepaidCreditsAvailable}"
            )
            // The prepaid count is a non-null Int formatted by formatUsingAbbreviation. The color
            // rule is the same as for postpaid: 0 or a negative value shows red, and 5 shows
            // green.
            Text(
                text = addOn.prepaidCreditsAvailable.formatUsingAbbreviation(),
                color = if (addOn.prepaidCreditsAvailable <= 0) {
                    colorResource(R.color.active_red)
                } else {
                    colorResource(R.color.active_green)
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.End
            )
        }
    }
}

// Display name for each add-on credit type
val AddOnCreditType.displayName: String
    get() = when (this) {
        // The when has no else branch, so a new AddOnCreditType value needs a branch here before
        // the code compiles.
        AddOnCreditType.ADDRESS_CREDITS -> RIQStringsConstants.instance.ADDRESS_CREDITS
        AddOnCreditType.ROUTE_CREDITS -> RIQStringsConstants.instance.ROUTE_CREDITS
        AddOnCreditType.USER_CREDITS -> RIQStringsConstants.instance.USER_CREDITS
        // Tracker credits map to a single space instead of a string resource. createAddOnCredits
        // never adds this type, so this screen never shows that label.
        AddOnCreditType.TRACKER_CREDITS -> " "
    }

/**
 * Widens the Int to Long and relies entirely on AppUtil.getFormatedNumberTwoDecimalPlaces for the
 * output format. This helper and its callers in CreditRow therefore depend on that method for how
 * a count is rendered.
 */
fun Int.formatUsingAbbreviation(): String {
    return AppUtil.getFormatedNumberTwoDecimalPlaces(this.toLong())
}
