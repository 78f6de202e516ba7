/*
 * Shows the available-credits screen for a PlanMeta passed in the launching Intent. Callers build
 * the Intent with createIntent. onCreate reads the parcelable back and hands it to a Compose
 * screen. On that screen, the back action finishes the activity and the shop action opens a
 * payments web page.
 */
package com.zoho.riq.settings.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.settings.composeSettings.AvailableCreditsComposeScreen
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RouteIQLogger

class AvailableCreditsActivity : ComponentActivity() {

    companion object {
        /**
         * createIntent and onCreate both use this extra key, so the PlanMeta is only found if they
         * agree on it.
         */
        private const val EXTRA_PLAN_META = "extra_plan_meta"

        fun createIntent(context: Context, planMeta: PlanMeta): Intent {
            return Intent(context, AvailableCreditsActivity::class.java).apply {
                putExtra(EXTRA_PLAN_META, planMeta)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The class-typed getParcelableExtra exists only from API 33 (TIRAMISU), so older versions
        // fall back to the untyped overload.
        val planMeta: PlanMeta? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PLAN_META, PlanMeta::class.java)
        } else {
            intent.getParcelableExtra(EXTRA_PLAN_META)
        }

        // Without a plan there is nothing to render, so the activity closes before setContent is
        // ever called.
        if (planMeta == null) {
            RouteIQLogger.log(0, "AvailableCreditsActivity", "PlanMeta is null, finishing activity")
            finish()
            return
        }

        setContent {
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The shop action parses RIQSettingsDialogFragment.paymentURL into a Uri and
                    // opens it through RIQDeeplinkIntent. The log line beside it prints
                    // planMeta.paymentsUrl.
                    AvailableCreditsComposeScreen(
                        planMeta = planMeta,
                        onBackClick = {
                            RouteIQLogger.log(0, "AvailableCreditsActivity", "Back clicked")
                            finish()
                        },
                        onShopClick = {
                            RouteIQLogger.log(0, "AvailableCreditsActivity", "Shop clicked -->" + planMeta.paymentsUrl + " ")
                            var uri: Uri = Uri.parse(RIQSettingsDialogFragment.paymentURL.toString())
                            RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri)
                        }
                    )
                }
            }
        }
    }
}
