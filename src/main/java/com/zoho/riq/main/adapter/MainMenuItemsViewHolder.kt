package com.zoho.riq.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

//Holder for main menu items.
class MainMenuItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    //Textview that displays item name
    lateinit var mainMenuItemTextView: TextView

    //ImageView that displays item icon
    lateinit var mainMenuItemImageView: ImageView

    //ImageView that displays check icon of selected item
    lateinit var mainMenuItemSelectedImageView: ImageView

    //View  that acts as divider between items
    lateinit var mainMenuItemDivider: View

    //Layout of the main menu item
    lateinit var mainMenuContainer: RelativeLayout

    // Layout of views category
    lateinit var viewsCategoryLayout:RelativeLayout

    // view category text view
    lateinit var viewsCategoryText:TextView


    init {
        setupViews(itemView)
    }

    /**
     * Views are looked up once, when the holder is created, so binding never repeats findViewById.
     * A missing id would throw here, because each property is non-null.
     */
    private fun setupViews(view: View) {

        // Primary and secondary menu adapters both build this holder, so every layout used with it
        // must contain all of these ids.
        with(view) {
            mainMenuItemTextView = findViewById(R.id.main_menu_item_text_view)
            mainMenuItemImageView = findViewById(R.id.main_menu_item_image_view)
            mainMenuItemSelectedImageView = findViewById(R.id.main_menu_item_check_image_view)
            mainMenuItemDivider = findViewById(R.id.main_menu_items_divider)
            mainMenuContainer = findViewById(R.id.main_menu_container)
            viewsCategoryLayout = findViewById<RelativeLayout>(R.id.views_category_layout)
            viewsCategoryText = findViewById<TextView>(R.id.views_category_tv)
        }

    }

}
