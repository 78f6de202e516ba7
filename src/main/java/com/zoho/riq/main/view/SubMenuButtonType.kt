/*
 * Selects which set of SubMenuButton views a state change updates.
 */
package com.zoho.riq.main.view

enum class SubMenuButtonType {
  NORMAL,
  TEXTLESS
}
