/*
 * Callback contract for stopping a refresh and signalling changed data.
 */
package com.zoho.riq.meta.modulesMeta.interactor

interface ModulesMetaView {
    fun stopRefresh()
    fun notifyDataSetChanged()
}
