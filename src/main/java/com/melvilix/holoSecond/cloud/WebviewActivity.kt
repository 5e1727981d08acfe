package com.melvilix.holoSecond.cloud

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvilix.holoSecond.cloud.databinding.LayoutWebviewBinding

/**
 * Shows the privacy policy when "FROM_DATA" is R.id.profile_privacy, the user terms when it is
 * R.id.profile_terms; both pages ship with the app.
 */
class WebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LayoutWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        when (intent.getIntExtra("FROM_DATA", 0)) {
            R.id.profile_privacy -> binding.webview.loadUrl("file:///android_asset/privacy.html")
            R.id.profile_terms -> binding.webview.loadUrl("file:///android_asset/terms.html")
            else -> finish()
        }
    }
}
