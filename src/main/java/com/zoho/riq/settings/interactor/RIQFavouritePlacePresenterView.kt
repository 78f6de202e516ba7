package com.zoho.riq.settings.interactor

import android.view.ViewGroup

import com.zoho.riq.main.model.Records
import com.zoho.riq.settings.adapter.RIQFavouritePlaceHolder

/**
 * Presenter contract backing the favourite place list adapter.
 *
 * ```
 * override fun onBindViewHolder(favouritePlacesHolder: RIQFavouritePlaceHolder, position: Int) {
 *          riqFavouritePlacePresenter.bindViewHolder(favouritePlacesHolder,position)
 * }
 *
 * override fun onCreateViewHolder(
 *       parent: ViewGroup, viewType: Int): RIQFavouritePlaceHolder
 * {
 *          return riqFavouritePlacePresenter.createViewHolder(parent,viewType)
 * }
 *
 * override fun getItemCount(): Int {
 *          return riqFavouritePlacePresenter.getFavouritePlaceCount()
 * }
 * ```
 */
interface RIQFavouritePlacePresenterView {
  /**
   * Binds the row at the given adapter position to the holder.
   */
  fun bindViewHolder(holder: RIQFavouritePlaceHolder, position: Int)

  /**
   * Supplies every row holder the list adapter creates.
   */
  fun createViewHolder(parent: ViewGroup, viewType: Int): RIQFavouritePlaceHolder

  /**
   * The adapter reports this as its item count, so positions passed to the other methods stay
   * below it.
   */
  fun getFavouritePlaceCount(): Int

  /**
   * Nullable, so callers must handle a position with no record.
   */
  fun getFavouritePlaceRecord(position: Int): com.zoho.riq.main.model.Records?

  fun loadingFavouritePlaceList(fromIndex: Int, toIndex: Int)
}
