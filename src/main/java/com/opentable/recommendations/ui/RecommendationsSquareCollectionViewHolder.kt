/*
 * Binds one restaurant collection from a recommendations list into a square grid tile: a title, an
 * optional subtitle, a cover image sized to one grid column, and an optional logo overlay with its
 * scrim. The three-argument bind records the column count first. The four-argument override calls
 * the superclass bind, then fills the tile through setDetails, setGridImage and setIcon in that
 * order. A tap looks the collection up again from the adapter position at click time. It then goes
 * to the supplied listener or, if there is none, to a screen chosen by rendering type.
 */
package com.opentable.recommendations.ui

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.opentable.R
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.expandedsection.views.GridCollectionSectionListAdapter
import com.opentable.photos.GlideApp
import com.opentable.recommendations.RecommendationsViewHolder

import kotlinx.android.extensions.LayoutContainer

class RecommendationsSquareCollectionViewHolder(
    view: View,
    query: PersonalizerQuery,
    private val listener: GridCollectionSectionListAdapter.ItemListener? = null
) : RecommendationsViewHolder(view, query), LayoutContainer {

    /**
     * Number of grid columns that share the screen width. It stays 1 until the three-argument bind
     * sets it, so a tile bound any other way sizes its image to the full screen width.
     */
    private var columns = 1

    override val containerView: View
        get() = itemView


    /**
     * Stores columns before binding because setGridImage divides the screen width by it. Columns
     * must not be zero, since that integer division would throw.
     */
    fun bind(recommendations: List<RestaurantCollection>, position: Int, columns: Int) {
        this.columns = columns
        bind(recommendations, position)
    }

    override fun bind(
        recommendations: List<RestaurantCollection>,
        position: Int,
        hasSectionTitle: Boolean,
        hasTrailingDivider: Boolean
    ) {
        super.bind(recommendations, position, hasSectionTitle, hasTrailingDivider)

        val restaurantCollection = recommendations[position]

        setDetails(restaurantCollection)
        setGridImage(restaurantCollection)
        setIcon(restaurantCollection)

        // The item is looked up again on each tap rather than captured, so a tile that was reused
        // or moved since binding acts on its current entry. getOrNull returns null for an
        // out-of-range or no-position index, and the tap is then ignored.
        containerView.findViewById<View>(R.id.square_cell)?.setOnClickListener {
            recommendations.getOrNull(adapterPosition)?.also {
                when {
                    listener != null -> listener.onItemSelected(it)
                    // Without a listener, open the screen matching the collection's rendering style
                    else -> when (it.metadata?.rendering ?: it.detailsRenderingStyle) {
                        RestaurantCollection.RenderingType.TASTEMAKER -> launchTastemakerList(it)
                        RestaurantCollection.RenderingType.PREMIUM -> launchPremiumAccess(it)
                        else -> launchSearchResults(it)
                    }
                }
            }
        }
    }

    fun setDetails(restaurantCollection: RestaurantCollection) {
        // The title prefers the collection's own title and falls back to the metadata title. If
        // both are null, the text view shows empty text.
        containerView.findViewById<TextView>(R.id.title)?.also {
            it.text = restaurantCollection.title ?: restaurantCollection.metadata?.title
        }
        // The subtitle is hidden only when both description and metadata's listDetails are blank;
        // listDetails fills in when description is null or blank.
        if (restaurantCollection.description.isNullOrBlank() &&
            restaurantCollection.metadata?.listDetails.isNullOrBlank()
        ) {
            containerView.findViewById<TextView>(R.id.subtitle)?.also {
                it.visibility = View.GONE
            }
        } else {
            containerView.findViewById<TextView>(R.id.subtitle)?.also {
                it.visibility = View.VISIBLE
                it.text = restaurantCollection.description.takeUnless { d -> d.isNullOrBlank() }
                    ?: restaurantCollection.metadata?.listDetails
            }
        }
    }

    fun setGridImage(restaurantCollection: RestaurantCollection) {
        // Example: a 1080-pixel-wide screen with 3 columns requests 360-pixel images. The division
        // truncates, so 1080 over 7 gives 154.
        val imageSize = itemView.resources.displayMetrics.widthPixels / columns
        val photoImage =
            restaurantCollection.photos?.firstOrNull() ?: restaurantCollection.metadata?.headerPhoto
        val photoUrl = Photo.urlForSize(photoImage, imageSize, false)?.replaceFirst("http://", "https://")
        // With no usable URL any pending load is cleared and the placeholder is shown.
        if (!photoUrl.isNullOrBlank()) {
            containerView.findViewById<AppCompatImageView>(R.id.tile_image)?.also {
                // The same placeholder gradient is shown when the load fails, matching the no-URL
                // branch.
                GlideApp.with(it).load(photoUrl)
                    .error(R.drawable.background_gradient_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(it)
            }
        } else {
            containerView.findViewById<AppCompatImageView>(R.id.tile_image)?.also {
                GlideApp.with(it).clear(it)
                it.setImageResource(R.drawable.background_gradient_placeholder)
            }
        }
    }

    fun setIcon(restaurantCollection: RestaurantCollection) {

        val logo = restaurantCollection.logo
        val resources = itemView.context.resources
        // The logo is requested as a square whose side is this dimension resource, in pixels.
        val logoSize = resources.getDimensionPixelSize(R.dimen.collections_icon_overlap)

        if (logo != null) {
            val logoUrl = Photo.urlForSquareSize(logo, logoSize)
            // A logo whose URL comes out null or blank hides the icon and scrim, like the
            // null-logo branch.
            if (!logoUrl.isNullOrBlank()) {
                containerView.findViewById<AppCompatImageView>(R.id.overlay_icon)?.also {
                    // Visibility is set back to VISIBLE on each bind because a recycled tile may
                    // have had the icon hidden by an earlier bind.
                    it.visibility = View.VISIBLE
                    GlideApp.with(it)
                        .load(logoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(it)
                }
                containerView.findViewById<View>(R.id.overlay_icon_scrim)?.also {
                    it.visibility = View.VISIBLE
                }
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.overlay_icon)?.also {
                    GlideApp.with(it).clear(it)
                    it.visibility = View.GONE
                }
                containerView.findViewById<View>(R.id.overlay_icon_scrim)?.also {
                    it.visibility = View.GONE
                }
            }
        } else {
            containerView.findViewById<AppCompatImageView>(R.id.overlay_icon)?.also {
                it.visibility = View.GONE
            }
            containerView.findViewById<View>(R.id.overlay_icon_scrim)?.also {
                it.visibility = View.GONE
            }
        }
    }
}
