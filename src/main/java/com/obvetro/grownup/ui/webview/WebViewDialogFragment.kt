/*
 * Dialog that shows a titled web page. newInstance puts the url and title into the arguments, and
 * onViewCreated reads them back to set the title and load the page. onStart sizes the window to
 * the full width and 80% of the screen height.
 */
package com.obvetro.grownup.ui.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.R

/**
 * 在对话框中打开一个网页（用户协议、隐私政策、会员服务协议）
 */
class WebViewDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_webview_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_webview_title).text = requireArguments().getString(ARG_TITLE)
        view.findViewById<View>(R.id.btn_close_webview).setOnClickListener { dismiss() }
        view.findViewById<WebView>(R.id.webview).apply {
            // With a plain WebViewClient set, links load inside this WebView instead of being
            // handed to another app.
            webViewClient = WebViewClient()
            // A missing URL becomes an empty string before loading.
            loadUrl(requireArguments().getString(ARG_URL).orEmpty())
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, when the dialog window exists; e.g. a 2000 px tall screen gives a
        // 1600 px high dialog.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (resources.displayMetrics.heightPixels * 0.8).toInt())
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"

        fun newInstance(url: String, title: String) = WebViewDialogFragment().apply {
            arguments = bundleOf(ARG_URL to url, ARG_TITLE to title)
        }
    }
}
