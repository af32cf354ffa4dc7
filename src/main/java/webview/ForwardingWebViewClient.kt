/*
 * Overrides four WebViewClient callbacks. None of them acts at once: each posts a CallbackTask to
 * the main looper carrying this client, the view, the callback's two arguments and a case number.
 * The case number alone tells the four events apart inside the posted task.
 */
package webview

import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.callback.CallbackTask

/** WebViewClient whose events go to Dart through [api], from the main thread. */
class ForwardingWebViewClient(val api: WebViewClientBridge) : WebViewClient() {
    /**
     * Makes a new main-looper Handler for every event. Posting only queues the task, so it runs
     * after the current callback has returned, even when that callback is already on the main
     * thread.
     */
    private fun post(view: WebView, a: Any, b: Any, caseId: Int) = Handler(Looper.getMainLooper()).post(CallbackTask(this, view, a, b, caseId))

    /**
     * Case numbers 3 to 6 are fixed per callback; changing one changes which event the posted task
     * is taken for.
     */
    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) { post(view, dontResend, resend, 3) }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) { post(view, handler, error, 4) }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) { post(view, request, error, 5) }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) { post(view, request, response, 6) }
}
