package com.zoho.riq.colorviews.model

import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta

/**
 * Represents a ColorViews entity, holding data related to color views of a field.
 *
 * This data class stores essential information for color views, such as its identification,
 * display names, and editable status.
 *
 * @property colorViewID [String?] The [String] of the unique identifier for the color view.
 * @property categoryDisplayName [String?] The [String] in which color view displays.
 * @property category [String?] The [String] associated to the color view.
 * @property colorViewName [String?] The [String] of the color view.
 * @property editable [Boolean?] Boolean indicating if this color view is editable.
 * If true, it can be modified or deleted; if false, it is read-only.
 */
data class ColorViews(val colorViewID: String?,
                      val categoryDisplayName: String?,
                      val category: String?,
                      val colorViewName: String?,
                      val editable: Boolean?) {
    /**
     * The metadata and type details of the field placed under color views.
     *
     * This property is optional and can be used to store more in-depth information
     * about the field being colored, such as its data type, validation rules, etc.
     */
    var fieldObject: FieldsMeta? = null
}
