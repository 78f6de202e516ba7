/*
 * Keeps a category item's view binding, whose root becomes the holder's item view.
 */
package com.zoho.riq.main.adapter

import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.databinding.CategoryRecyclerViewItemBinding

class CategoryRecyclerViewHolder(val recyclerViewItemBinding: CategoryRecyclerViewItemBinding) : RecyclerView.ViewHolder(recyclerViewItemBinding.root) {


}
