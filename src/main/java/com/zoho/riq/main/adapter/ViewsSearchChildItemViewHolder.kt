/*
 * View holder for a child row in the sectioned views search list, exposing its binding.
 */
package com.zoho.riq.main.adapter

import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.databinding.ChildSectionedRecyclerViewItemBinding

class ViewsSearchChildItemViewHolder(val childItemBinding: ChildSectionedRecyclerViewItemBinding) : RecyclerView.ViewHolder(childItemBinding.root)
