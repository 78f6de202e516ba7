/*
 * View holder for a section header row in the views search list, exposing its binding.
 */
package com.zoho.riq.main.adapter

import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.databinding.ParentSectionedRecyclerViewItemBinding

class ViewsSearchParentItemViewHolder(val primaryItemBinding: ParentSectionedRecyclerViewItemBinding) : RecyclerView.ViewHolder(primaryItemBinding.root)
