/*
 * Wraps one AdWebView, created in the constructor and kept from drawing, and exposes it as a
 * JsBridge and a JsEventSender. Page loads and script execution go to the main thread through
 * runOnUiThread. Listener registration, readiness checks and destroy call the web view directly on
 * the caller's thread. Events are sent through JsEventSenders with this bridge as the sender, and
 * createSubscriptionTracker returns a SubscriptionTracker that records registrations made through
 * it so they can be removed together.
 */
package app.core;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

/**
 * 代理WebView对象的应用程序桥用于与现有的基于网络的系统进行交互。
 */
@ParametersAreNonnullByDefault
public final class WebViewBridge implements JsBridge, JsEventSender {

  public final AdWebView webView;

  /**
   * The web view is created on the calling thread, not posted like later loads, and creation
   * failures surface as WebViewCreationException.
   */
  public WebViewBridge(Context context, VersionInfo versionInfo, @Nullable GmsgConfig gmsgConfig, o5.CreationCallback webViewCreationCallback) throws WebViewCreationException {
    o5.AdServices.getWebViewProvider();
    webView = AdWebViewFactory.newAdWebView(context, WebViewLayout.defaults(), "", false, false, null, null, versionInfo, null, null, null, WebViewTelemetry.create(),
            null, null, null);
    //设置并判断在绘制时是否应该跳过此视图。
    ((View) webView).setWillNotDraw(true);
  }

  /**
   * Runs the task inline when already on the UI thread, so it finishes before returning; otherwise
   * it is queued on the main handler and runs after this method returns.
   */
  public static final void runOnUiThread(Runnable task) {
    p5.ClientApi.getUtils();
    if (UiThreads.isUiThread()) {
      task.run();
    } else {
      r5.UiHandlers.mainHandler.post(task);
    }
  }

  @Override
  public final void loadData(final String data) {
    // The Runnable captures the data string, which loadData then loads as text/html in UTF-8.
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        webView.loadData(data, "text/html", "UTF-8");
      }
    });
  }

  @Override
  public final void setListener(final BridgeLoadListener listener) {
    // Installs the listener on the web view's client right away, not through the UI thread.
    webView.getAdWebViewClient().setLoadListener(new LoadListenerAdapter(listener));
  }

  @Override
  public final void registerListener(String eventName, EventHandler eventListener) {
    // Each registration wraps the listener in a new EventHandlerAdapter bound to this bridge.
    webView.addHandler(eventName, new EventHandlerAdapter(this, eventListener));
  }

  @Override
  public final void dispatchEvent(String eventName, JSONObject eventData) {
    JsEventSenders.dispatch(this, eventName, eventData);
  }

  @Override
  public final void sendEventJson(String eventName, JSONObject eventData) {
    JsEventSenders.sendJson(this, eventName, eventData);
  }

  @Override
  public final void destroy() {
    webView.destroy();
  }

  @Override
  public final void loadScriptHtml(String scriptUrl) {

    // Builds a blank page whose head holds one script tag pointing at scriptUrl, inserted as
    // given; for example, "a.js" gives src="a.js".
    final String html = String.format("<!DOCTYPE html><html><head><script src=\"%s\"></script></head><body></body></html>", scriptUrl);
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        webView.loadData(html, "text/html", "UTF-8");
      }
    });
  }

  @Override
  public final void loadUrl(final String url) {
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        webView.loadUrl(url);
      }
    });
  }

  @Override
  public final boolean isReady() {
    return webView.isReady();
  }

  @Override
  public final SubscriptionTracker createSubscriptionTracker() {
    // Each call returns a new tracker over this bridge, so registrations made through it reach the
    // web view via registerListener here.
    return new SubscriptionTracker(this);
  }

  @Override
  public final void evaluateJavascript(final String js) {
    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        webView.executeScript(js);
      }
    });
  }

  @Override
  public final void sendEventString(String eventName, String eventData) {
    JsEventSenders.sendString(this, eventName, eventData);
  }

  @Override
  public final void sendEventMap(String eventName, Map eventData) {
    JsEventSenders.sendMap(this, eventName, eventData);
  }

  @Override
  public final void unregisterListener(String eventName, EventHandler eventListener) {
    // Removal builds an EventHandlerKey from the listener rather than reusing the adapter created
    // in registerListener.
    webView.removeHandler(eventName, new EventHandlerKey(eventListener));
  }

}
