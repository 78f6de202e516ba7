package com.zoho.riq.colorviews.adapter

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.databinding.RiqColorviewCriteriaItemBinding

/**
 * A [RecyclerView.ViewHolder] for displaying individual criteria items in a list.
 *
 * This class holds the view reference for a single criteria item, leveraging ViewBinding
 * for efficient access to its views.
 *
 * @property criteriaItemBinding The ViewBinding instance for the criteria item layout,
 * providing direct access to its views.
 */
class RIQCriteriaListViewHolder(val criteriaItemBinding: RiqColorviewCriteriaItemBinding): RecyclerView.ViewHolder(criteriaItemBinding.root) {
}
