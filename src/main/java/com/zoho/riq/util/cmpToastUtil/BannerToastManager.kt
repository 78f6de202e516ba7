/*
 * Keeps a stack of banner configurations, with the most recently shown banner at index 0, and
 * exposes only that top entry as the current banner. showBanner, hideBanner and hideAllBanners
 * post their edits to the main looper, so the edits run one after another on one thread even when
 * they are called from elsewhere. Each edit ends in syncCurrentConfig, which publishes the new top
 * entry through the currentBannerConfig flow and the bannerDidUpdate callback. The height of the
 * shown banner is reported separately through updateActiveBannerHeight.
 */
package com.zoho.riq.util.cmpToastUtil

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BannerToastManager() {
    private val mainHandler = Handler(Looper.getMainLooper())

    private val _bannerStack = MutableStateFlow<List<BannerConfig>>(emptyList())

    private val _currentBannerConfig = MutableStateFlow<BannerConfig?>(null)
    val currentBannerConfig: StateFlow<BannerConfig?> = _currentBannerConfig.asStateFlow()

    private val _activeBannerHeight = MutableStateFlow(0.dp)
    val activeBannerHeight: StateFlow<Dp> = _activeBannerHeight.asStateFlow()

    var bannerDidUpdate: ((BannerConfig?) -> Unit)? = null

    // ─── Public API ───────────────────────────────────────────────────────────

    fun showBanner(
        config: BannerConfig
    ) {
        // The edit runs later, so hasBanner or bannerCount called right after this method may not
        // see it yet. Re-showing an existing id moves it to the top instead of duplicating it:
        // with a stack of [A, B], showing B gives [B, A].
        mainHandler.post {
            // 1. Filter out existing banner with the same ID
            val filteredStack = _bannerStack.value.filterNot { it.id == config.id }

            // 2. Prepend the new one to the top (index 0)
            _bannerStack.value = listOf(config) + filteredStack

            // 3. Update the active visible config
            syncCurrentConfig()
        }

    }

    fun hideBanner(id: String) {
        mainHandler.post {
            // Hiding the top banner promotes the next one: [B, A] minus B makes A current. An
            // unknown id leaves the stack as it was, but bannerDidUpdate still fires.
            val updated = _bannerStack.value.filterNot { it.id == id }
            _bannerStack.value = updated
            syncCurrentConfig()
        }

    }

    fun hideAllBanners() {
        mainHandler.post {
            _bannerStack.value = emptyList()
            // The height is reset only here; hideBanner keeps the old height until
            // updateActiveBannerHeight is called again.
            _activeBannerHeight.value = 0.dp
            syncCurrentConfig()
        }

    }

    // ─── Height of the banner currently shown ─────────────────────────────────
    internal fun updateActiveBannerHeight(height: Dp) {
        // Unlike the other mutators, this one is not posted and writes right away on the caller's
        // thread.
        _activeBannerHeight.value = height
    }

    // ─── Internal plumbing ────────────────────────────────────────────────────

    private fun syncCurrentConfig() {
        // The banner at the top of the stack is the one rendered on screen
        _currentBannerConfig.value = _bannerStack.value.firstOrNull()
        // Receives null once the stack is empty, and runs on the main thread because every caller
        // runs inside a posted block.
        bannerDidUpdate?.invoke(_currentBannerConfig.value)
    }

    // ─── Utilities ────────────────────────────────────────────────────────────

    val bannerCount: Int get() = _bannerStack.value.size
    fun hasBanner(id: String): Boolean = _bannerStack.value.any { it.id == id }
    /**
     * Reads only the published config, which lags behind edits still queued on the handler.
     */
    fun isCurrentBannerExist(): Boolean = _currentBannerConfig.value != null
}
