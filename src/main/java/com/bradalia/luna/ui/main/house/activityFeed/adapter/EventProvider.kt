/*
 * Binds each event row of the activity feed: its title, its local short time, an optional video
 * thumbnail that opens a camera event detail screen, and an icon. The feed version chooses the
 * layout and decides how the top spacer, the connecting line and the shade are shown. V4 rows show
 * a circular event icon with the user's thumbnail as a badge, while older rows use a label icon.
 * Images load through Glide with GlideCircleTransform, and badge images go through
 * BadgeImageTarget, which puts the loaded bitmap, or the error drawable, on the first child of the
 * badge view.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.DateTimeUtil
import com.bradalia.luna.ui.main.house.activityFeed.GlideCircleTransform
import com.bradalia.luna.ui.main.house.activityFeed.LabelIconView
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.EventNode
import com.bradalia.luna.ui.main.house.activitylog.CameraEventDetail
import com.bradalia.luna.ui.main.house.activitylog.CameraEventDetailActivity
import com.bradalia.luna.ui.widgets.BadgeView
import com.bradalia.luna.utils.features.ActivityFeed
import com.augustsdk.network.model.Event
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.joda.time.DateTime
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EventProvider(val version: ActivityFeed.Version) : BaseNodeProvider() {

    /**
     * This must equal the layout that ActivityFeedAdapter.getItemType returns for an EventNode
     * under the same version.
     */
    override val itemViewType: Int
        get() = if (version == ActivityFeed.Version.V4) R.layout.item_activity_feed_v4_event else R.layout.item_activity_feed_event

    override val layoutId: Int
        get() = itemViewType

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val node = data as EventNode?
        helper.itemView.setTag(R.id.activity_feed_date_indicator, node?.dataTitle)
        val eventData = node?.eventData
        // A row with no event data is hidden rather than removed, and the rest of the binding is
        // skipped, so its views keep whatever an earlier binding left in them.
        helper.itemView.visibility = if (eventData == null) View.GONE else View.VISIBLE
        if (node != null && eventData != null) {
            helper.setText(R.id.tv_content, eventData.prettyTitle)
                    .setText(R.id.tv_time, DateTimeUtil.getLocalShortTime(context, DateTime(eventData.timestamp)))
            // Older versions show the top spacer only on the first event, and on the last event
            // they drop the connecting line and show the shade. V4 always hides the spacer and
            // shade and lets the node decide whether the line shows.
            when (version) {
                ActivityFeed.Version.V4 -> {
                    helper.setGone(R.id.event_space_top, true)
                            .setGone(R.id.line_view, !node.v4ShowConnectingLine)
                            .setGone(R.id.shade, true)
                }
                else -> {
                    helper.setGone(R.id.event_space_top, !node.isFirst)
                            .setGone(R.id.line_view, node.isLast)
                            .setVisible(R.id.shade, node.isLast)
                }
            }
            // Rows are recycled, so the thumbnail and play icon are hidden again whenever the
            // event has no attachment.
            helper.setGone(R.id.video, TextUtils.isEmpty(eventData.attachment))
                    .setGone(R.id.play, TextUtils.isEmpty(eventData.attachment))
            // Thumbnail Loading
            val attachment = eventData.attachment
            if (!attachment.isNullOrEmpty()) {
                helper.setVisible(R.id.video, true)
                val imageView = helper.getView<ImageView>(R.id.video)
                // Only older versions size the thumbnail from the attachment, and only when both
                // width and height are present; V4 keeps the size set by its layout.
                if (version != ActivityFeed.Version.V4 && eventData.attachmentWidth != null && eventData.attachmentHeight != null) {
                    val layoutParams = imageView.layoutParams
                    layoutParams.height = eventData.attachmentHeight!!
                    layoutParams.width = eventData.attachmentWidth!!
                }
                Glide.with(context).load(attachment).into(imageView)
                // The listener captures this row's eventData and is replaced on every bind, so a
                // tap always opens the event currently shown.
                imageView.setOnClickListener { view: View ->
                    openEventDetail(eventData, this, view)
                }
            }

            // V4 shows the event icon with the user's thumbnail as a badge; older versions use a label icon.
            when (version) {
                ActivityFeed.Version.V4 -> {
                    val badgeView: BadgeView = helper.getView(R.id.labelBadgeView)
                    val mainIconView: ImageView = helper.getView(R.id.userIcon)
                    // Both branches load the event icon, but only an event with a user also loads
                    // the user's thumbnail and shows the badge; otherwise the badge is made
                    // invisible.
                    if (eventData.user != null) {
                        loadIcon(mainIconView, eventData.icon)
                        loadBadgeImage(badgeView, eventData.user!!.thumbnail)
                        badgeView.setBadgeVisibilityForChild(mainIconView, BadgeView.Visibility.VISIBLE)
                    } else {
                        loadIcon(mainIconView, eventData.icon)
                        badgeView.setBadgeVisibilityForChild(mainIconView, BadgeView.Visibility.INVISIBLE)
                    }
                    val thumbnailView = helper.getView<View>(R.id.video)
                    // The content descriptions come from the action, with _icon and _video
                    // suffixes so each view in the row can be told apart.
                    helper.itemView.contentDescription = "${eventData.action}"
                    mainIconView.contentDescription = eventData.action+"_icon"
                    thumbnailView.contentDescription = eventData.action+"_video"
                }
                else -> {
                    val labelView: LabelIconView = helper.getView(R.id.labelView)
                    labelView.loadMainImage(eventData.icon)
                    // Older versions show only the main image of the label icon and hide its
                    // label.
                    labelView.labelView?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Loads the URL into the view as a circle, showing the blank profile drawable while it loads
     * and if the load fails.
     */
    fun loadIcon(imageView: ImageView, url: String?) {
        val options = RequestOptions()
                .error(R.drawable.ic_blank_profile)
                .placeholder(R.drawable.ic_blank_profile)
                .transform(GlideCircleTransform())
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    /**
     * Load an image into a badge view using a circle transform
     * @param badgeView BadgeView container to hold the image
     * @param url Url String of the image download
     */
    fun loadBadgeImage(badgeView: BadgeView, url: String?) {
        logger.debug("Loading: $url --> $badgeView")
        val options = RequestOptions()
                .error(R.drawable.ic_blank_profile)
                .placeholder(R.drawable.ic_blank_profile)
                .transform(GlideCircleTransform())
        // A custom target is used because the bitmap becomes a badge on a child view instead of
        // the image of the view itself.
        val target = BadgeImageTarget(badgeView)
        Glide.with(context).asBitmap().load(url).apply(options).into(target)
    }

    /**
     * The Badge Target handles the loading of the Bitmap object and the setting of the badge.
     */
    class BadgeImageTarget(badgeView: BadgeView) : CustomViewTarget<BadgeView, Bitmap>(badgeView) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            logger.debug("Setting bitmap image to badge ($view -with- $resource")
            // Wraps the circle-cropped bitmap in a BitmapDrawable using the view's resources and
            // sets it as the badge of the first child of the badge view.
            view.setBadgeForChild(view.getChildAt(0), BitmapDrawable(view.getContext().getResources(), resource))
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            logger.error("Failed to load drawable")
            // errorDrawable is the blank profile drawable set as the error image in
            // loadBadgeImage, so a failed load still shows that drawable as the badge.
            view.setBadgeForChild(view.getChildAt(0), errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            // Nothing is removed from the badge here, so a cleared request leaves the last badge
            // in place.
            logger.debug("onResourceCleared($placeholder)")
        }
    }

    companion object {
        /**
         * A single logger, named by the simple class name, is shared by EventProvider and its
         * nested BadgeImageTarget.
         */
        private val logger: Logger = LoggerFactory.getLogger(EventProvider::class.java.simpleName)

        /**
         * The provider is passed in explicitly because this function lives in the companion, and
         * its context is used to start CameraEventDetailActivity.
         */
        private fun openEventDetail(eventData: Event.EventData, provider: EventProvider, view: View) {
            // Tapping the thumbnail of an event without an id does nothing.
            if (eventData.id != null) {
                provider.context.startActivity(CameraEventDetailActivity.createIntent(provider.context,
                        CameraEventDetail.from(eventData)))
            }
        }
    }
}
