/*
 * Displays one camera event. createIntent packs a CameraEventDetail into intent extras, and
 * onCreate reads the title into a text view and loads the attachment into an image view with
 * Glide.
 */
package com.bradalia.luna.ui.main.house.activitylog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bradalia.luna.R
import com.bumptech.glide.Glide

/**
 * Shows a camera event: its attachment and its title.
 */
class CameraEventDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_event_detail)
        findViewById<TextView>(R.id.camera_event_title).text = intent.getStringExtra(EXTRA_TITLE)
        // Glide treats the attachment string as the image source, and Glide.with(this) ties the
        // load to this activity's lifecycle.
        Glide.with(this).load(intent.getStringExtra(EXTRA_ATTACHMENT)).into(findViewById<ImageView>(R.id.camera_event_attachment))
    }

    companion object {
        private const val EXTRA_ID = "com.bradalia.camera_event_id"
        private const val EXTRA_TITLE = "com.bradalia.camera_event_title"
        private const val EXTRA_ATTACHMENT = "com.bradalia.camera_event_attachment"

        /**
         * Callable from Java as a static method; the keys written here must match the ones
         * onCreate reads.
         */
        @JvmStatic
        fun createIntent(context: Context, detail: CameraEventDetail): Intent =
            Intent(context, CameraEventDetailActivity::class.java)
                .putExtra(EXTRA_ID, detail.id)
                .putExtra(EXTRA_TITLE, detail.title)
                .putExtra(EXTRA_ATTACHMENT, detail.attachment)
    }
}
