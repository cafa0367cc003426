/*
 * Times the browser's network requests to feed a network-status calculation, and redirects app
 * requests to a local HTTPS server while offline. onBeforeURLRequest may rewrite the URL, then
 * stores the start time of each non-localhost request under its request id. onCompleted takes that
 * entry out, sorts the request into four flags and passes them to the offline service. All other
 * callbacks do nothing, every auth challenge returns false, and cookies are always allowed.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.offline.OffLineService;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeSendProxyHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.DataReceivedParams;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PACScriptErrorParams;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestParams;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;
import com.teamdev.jxbrowser.chromium.events.NetError;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BrowserNetworkDelegate implements NetworkDelegate {

  private OffLineService offlineService = OffLineServiceImpl.getInstance();
  private BrowserService browserService = BrowserServiceImpl.getInstance();

  /**
   * Maps request id to start time in epoch milliseconds. Only requests whose final URL lacks
   * "localhost" are stored, and onCompleted removes each entry it finds.
   */
  private ConcurrentMap<Long, Long> map = new ConcurrentHashMap<Long, Long>();

  @Override
  public void onBeforeURLRequest(BeforeURLRequestParams beforeURLRequestParams) {

    Long requestId = beforeURLRequestParams.getRequestId();
    String urlString = beforeURLRequestParams.getURL();

    // A URL is rewritten only when the app is offline, the URL contains "/dpos-web/", and it is
    // not a health probe.
    if (offlineService.isOffLine() && !urlString.contains("actuator/health")
        && urlString.contains("/dpos-web/")) {

      URL url;
      try {
        url = new URL(urlString);
        beforeURLRequestParams.setURL(beforeURLRequestParams.getURL().replaceAll(
            url.getProtocol() + "://" + url.getHost() + "/dpos-web/s",
            "https://localhost:" + offlineService.getHttpsPort()));

        // urlString is refreshed so the localhost check below sees the rewritten URL, and
        // rewritten requests are therefore not timed.
        urlString = beforeURLRequestParams.getURL();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }

      // Every offline request that is rewritten also starts the page-side probe request.
      browserService.networkCheck();

    }

    if (!urlString.contains("localhost")) {
      map.put(requestId, new Date().getTime());
    }
  }

  @Override
  public void onBeforeRedirect(BeforeRedirectParams beforeRedirectParams) {

  }

  @Override
  public void onBeforeSendHeaders(BeforeSendHeadersParams beforeSendHeadersParams) {

  }

  @Override
  public void onSendHeaders(SendHeadersParams sendHeadersParams) {

  }

  @Override
  public void onHeadersReceived(HeadersReceivedParams headersReceivedParams) {

  }

  @Override
  public void onResponseStarted(ResponseStartedParams responseStartedParams) {

  }

  @Override
  public void onDataReceived(DataReceivedParams dataReceivedParams) {

  }

  @Override
  public void onCompleted(RequestCompletedParams requestCompletedParams) {

    Long endTime = new Date().getTime();
    Long requestId = requestCompletedParams.getRequestId();

    // Only requests timed in onBeforeURLRequest are classified; localhost requests and requests
    // without a stored start time are ignored.
    if (map.containsKey(requestId)) {

      Long startTime = map.get(requestId);
      map.remove(requestId);

      boolean isNetworkError = false;
      boolean isRequestError = false;
      boolean isTimeOutRequest = false;
      boolean isSlowRequest = false;

      // Any request over 5000 ms counts as a timeout. For example, 6200 ms sets the timeout flag,
      // and for a dpos-web URL it also sets the slow flag.
      long timeout = 5000;
      if (endTime - startTime > timeout) {
        isTimeOutRequest = true;
      }

      NetError errorCode = requestCompletedParams.getErrorCode();
      // Any non-null error code counts as a network error, whatever the response status.
      if (errorCode != null) {
        isNetworkError = true;
      }

      String url = requestCompletedParams.getURL();
      // The HTTP status check (400 or above) and the 500 ms slow threshold apply only to dpos-web
      // URLs. For example, a dpos-web request of 700 ms is slow but not a timeout.
      if (url.contains("/dpos-web/")) {
        int responseCode = requestCompletedParams.getResponseCode();
        if (responseCode >= 400) {
          isRequestError = true;
        }

        long slowthreshold = 500;
        if (endTime - startTime > slowthreshold) {
          isSlowRequest = true;
        }
      }

      offlineService.calcNetworkStatus(isNetworkError, isRequestError, isTimeOutRequest,
          isSlowRequest);

    }

  }

  @Override
  public void onDestroyed(RequestParams requestParams) {

  }

  @Override
  public boolean onAuthRequired(AuthRequiredParams authRequiredParams) {

    return false;
  }

  @Override
  public boolean onCanSetCookies(String url, List<Cookie> cookies) {

    return true;
  }

  @Override
  public boolean onCanGetCookies(String url, List<Cookie> cookies) {

    return true;
  }

  @Override
  public void onBeforeSendProxyHeaders(
      BeforeSendProxyHeadersParams beforeSendProxyHeadersParams) {

  }

  @Override
  public void onPACScriptError(PACScriptErrorParams pacScriptErrorParams) {

  }

}
