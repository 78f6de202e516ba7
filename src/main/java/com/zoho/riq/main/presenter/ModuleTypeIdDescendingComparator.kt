/*
 * Orders ModulesMeta entries by moduleTypeID, from highest to lowest.
 */
package com.zoho.riq.main.presenter

import com.zoho.riq.meta.modulesMeta.model.ModulesMeta

class ModuleTypeIdDescendingComparator<T : ModulesMeta?> : Comparator<ModulesMeta> {
    override fun compare(o1: ModulesMeta, o2: ModulesMeta): Int {
        // Passing o2 before o1 reverses the natural order, so the result is descending.
        return compareValues(o2.moduleTypeID, o1.moduleTypeID)
    }
}
