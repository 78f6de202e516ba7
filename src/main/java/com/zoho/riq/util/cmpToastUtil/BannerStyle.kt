/*
 * Names the five banner looks that visuals() turns into colours and layout.
 */
package com.zoho.riq.util.cmpToastUtil

enum class BannerStyle {
    INFO, WARNING, PROGRESS, ALERT, PLAIN
}
