/*
 * Compares two lists of Records for DiffUtil. Rows count as the same item when their recordID
 * matches, and a matched row counts as unchanged only when the two Records are equal.
 */
package com.zoho.riq.main.view

import androidx.recyclerview.widget.DiffUtil

import com.zoho.riq.main.model.Records

class RecordsDiffCallback(
    private val oldList: List<Records>,
    private val newList: List<Records>
): DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].recordID == newList[newItemPosition].recordID
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A row with the same recordID but unequal Records is reported as changed, not moved.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
