/*
 * Portal record, made Serializable so it can travel as an Intent extra. Only portalName is
 * required, and baseServiceName defaults to "zcrm".
 */
package com.zoho.riq.meta.portalsMeta.model

import java.io.Serializable

class Portals(var riqOrgID: Long?, var zcrmOrgId: Long?, var orgName: String?, var portalName: String, var primaryCheck: Boolean?, var isAdminEnable: Boolean?, var mapVendor: Int?, var zmapsApikey: String?, var baseServiceName: String = "zcrm", var baseServiceOrgID: String? = null):Serializable {
}
