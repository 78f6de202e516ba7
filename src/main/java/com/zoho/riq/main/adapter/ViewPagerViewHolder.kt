/*
 * Wraps one pager item's view binding, using its root view as the holder's item view.
 */
package com.zoho.riq.main.adapter

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.databinding.CustomViewsViewPagerItemBinding

class ViewPagerViewHolder(val viewPagerItemBinding: CustomViewsViewPagerItemBinding): RecyclerView.ViewHolder(viewPagerItemBinding.root)
