/*
 * Runs one banner ad request, parses the JSON reply into a BannerAd and hands it to the view.
 * Request params come from SdkSettings, get an action and an adchannel param added, and are posted
 * with HttpSender. A displayable reply sets adView.currentAd and posts showAdRunnable to the
 * view's handler. Other handled outcomes store a BannerAd that holds only a next-check interval
 * and post scheduleNextRunnable. When Reporter.listener is set, most outcomes also post a notify
 * task to Reporter.handler.
 */
package com.mm1373230273.android;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class AdFetchTask implements Runnable {
    /**
     * The view whose fields this task reads and overwrites directly: context, demoMode, currentAd,
     * handler, the two runnables and fetchThread.
     */
    final BannerAdView1373230273 adView;

    AdFetchTask(BannerAdView1373230273 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        try {
            List adParams = SdkSettings.getRequestParams(this.adView.context);
            if (this.adView.demoMode) {
                adParams.add(adParams.size() - 1, new BasicNameValuePair("action", "getdemomessage"));
            } else {
                adParams.add(adParams.size() - 1, new BasicNameValuePair("action", "getmessage"));
            }
            adParams.add(adParams.size() - 1, new BasicNameValuePair("adchannel", "banner"));
            HttpEntity entity = HttpSender.post(adParams, this.adView.context);
            if (entity != null) {
                InputStream input = entity.getContent();
                // Lines are joined with no separator, so line breaks in the body are dropped
                // before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                String rBuf = sb.toString();
                ErrorLogger.log(rBuf, this.adView.context);
                BannerAd _currentAd = new BannerAd();
                // A cheap substring check decides whether the body is an ad at all; a body lacking
                // either key takes the no-message path without being parsed.
                if (rBuf.contains("nextmessagecheck") && rBuf.contains("host")) {
                    try {
                        String value;
                        JSONObject json = new JSONObject(rBuf);
                        _currentAd.setAdChannel(Service1373230273.getJsonValue(json, "adchannel"));
                        try {
                            value = Service1373230273.getJsonValue(json, "messageid");
                            if (value != null) {
                                // A non-numeric id throws NumberFormatException, which the empty
                                // catch swallows, so no received notice is posted.
                                final long messageId = Long.parseLong(value);
                                if (Reporter.listener != null) {
                                    Reporter.handler.post(new NotifyReceivedTask(this, messageId));
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                        if ("interstitialbanner".equals(_currentAd.getAdChannel()) || "banner".equals(_currentAd.getAdChannel()) || "bannerimage".equals(_currentAd.getAdChannel()) || "interstitialbannerimage".equals(_currentAd.getAdChannel())) {
                            long check;
                            try {
                                // The server sends seconds, so "30" becomes 30000 ms; a missing
                                // key makes json.get throw and a non-numeric value fails parsing,
                                // and both fall back to 60000 ms.
                                check = Long.parseLong(json.get("nextmessagecheck").toString()) * 1000;
                            } catch (Exception ex) {
                                check = 60000L;
                            }
                            _currentAd.setNextMessageCheck(check);
                            value = Service1373230273.getJsonValue(json, "expirytime");
                            if (value != null) {
                                try {
                                    // A bad expiry value leaves the ad's expiry at its default.
                                    _currentAd.setExpiryTime(Long.parseLong(value));
                                } catch (Throwable ignored) {
                                }
                            }
                            value = Service1373230273.getJsonValue(json, "host");
                            if (value != null) {
                                SdkSettings.saveHost(value, this.adView.context);
                            }
                            value = Service1373230273.getJsonValue(json, "showoptindialog");
                            String optDialogText = Service1373230273.getJsonValue(json, "optindialogtext");
                            // Only the exact string "true" turns the dialog on; this code never
                            // turns it off.
                            if ("true".equals(value)) {
                                SdkSettings.setShowOptInDialog(this.adView.context, true);
                                if (optDialogText != null) {
                                    SdkSettings.setOptInDialogText(this.adView.context, optDialogText);
                                }
                            }
                            _currentAd.setAdType(Service1373230273.getJsonValue(json, "adtype"));
                            _currentAd.setCreativeId(Service1373230273.getJsonValue(json, "creativeid"));
                            // Text channels take bannerurl, image channels take bannerimageurl
                            // plus size; a missing size passes null to Integer.parseInt, which
                            // throws and leaves that dimension unset.
                            if ("interstitialbanner".equals(_currentAd.getAdChannel()) || "banner".equals(_currentAd.getAdChannel())) {
                                _currentAd.setBannerUrl(Service1373230273.getJsonValue(json, "bannerurl"));
                            } else if ("interstitialbannerimage".equals(_currentAd.getAdChannel()) || "bannerimage".equals(_currentAd.getAdChannel())) {
                                _currentAd.setBannerImageUrl(Service1373230273.getJsonValue(json, "bannerimageurl"));
                                try {
                                    _currentAd.setBannerWidth(Integer.parseInt(Service1373230273.getJsonValue(json, "bannerwidth")));
                                } catch (Throwable ignored) {
                                }
                                try {
                                    _currentAd.setBannerHeight(Integer.parseInt(Service1373230273.getJsonValue(json, "bannerheight")));
                                } catch (Throwable ignored) {
                                }
                            }
                            // The ad type picks the extra fields; an unknown or missing type keeps
                            // only channel, type, creative id and timing.
                            if ("web".equals(_currentAd.getAdType()) || "market".equals(_currentAd.getAdType())) {
                                _currentAd.setUrl(Service1373230273.getJsonValue(json, "url"));
                            } else if ("call".equals(_currentAd.getAdType())) {
                                _currentAd.setPhoneNumber(Service1373230273.getJsonValue(json, "phonenumber"));
                                _currentAd.setDirect(Service1373230273.getJsonValue(json, "direct"));
                                _currentAd.setUrl(Service1373230273.getJsonValue(json, "url"));
                            } else if ("sms".equals(_currentAd.getAdType())) {
                                _currentAd.setPhoneNumber(Service1373230273.getJsonValue(json, "phonenumber"));
                                _currentAd.setSmsBody(Service1373230273.getJsonValue(json, "smsbody"));
                                _currentAd.setDirect(Service1373230273.getJsonValue(json, "direct"));
                                _currentAd.setUrl(Service1373230273.getJsonValue(json, "url"));
                            }
                            // currentAd must be set before posting, because showAdRunnable reads
                            // it on the handler's thread.
                            this.adView.currentAd = _currentAd;
                            this.adView.handler.post(this.adView.showAdRunnable);
                        } else {
                            long check2;
                            try {
                                check2 = Long.parseLong(json.get("nextmessagecheck").toString()) * 1000;
                            } catch (Exception ex) {
                                check2 = 60000L;
                            }
                            _currentAd.setNextMessageCheck(check2);
                            this.adView.currentAd = _currentAd;
                            this.adView.handler.post(this.adView.scheduleNextRunnable);
                            if (Reporter.listener != null) {
                                Reporter.handler.post(new NotifyNotShownTask(this));
                            }
                        }
                        // Both branches reach the tracking intent; on the reschedule branch the
                        // creative id was never set, so it is sent as null.
                        Intent i = new Intent(this.adView.context, Service1373230273.class);
                        i.putExtra("type", "tracking");
                        i.putExtra("creativeid", _currentAd.getCreativeId());
                        this.adView.context.startService(i);
                    } catch (RuntimeException e) {
                        ErrorLogger.logException(e);
                    }
                } else {
                    // Keeps the previous polling interval, so a server that stops sending ads is
                    // polled at the last known rate.
                    if (this.adView.currentAd != null) {
                        _currentAd.setNextMessageCheck(this.adView.currentAd.getNextMessageCheck());
                    } else {
                        _currentAd.setNextMessageCheck(60000L);
                    }
                    this.adView.currentAd = _currentAd;
                    this.adView.handler.post(this.adView.scheduleNextRunnable);
                    if (Reporter.listener != null) {
                        Reporter.handler.post(new NotifyNoMessageTask(this));
                    }
                }
            } else {
                // Same fallback as the no-message branch: previous interval, or 60000 ms when no
                // ad exists yet.
                BannerAd _currentAd = new BannerAd();
                if (this.adView.currentAd != null) {
                    _currentAd.setNextMessageCheck(this.adView.currentAd.getNextMessageCheck());
                } else {
                    _currentAd.setNextMessageCheck(60000L);
                }
                this.adView.currentAd = _currentAd;
                this.adView.handler.post(this.adView.scheduleNextRunnable);
                if (Reporter.listener != null) {
                    Reporter.handler.post(new NotifyNoEntityTask(this));
                }
            }
        } catch (Exception e) {
            // A failure, a body that is not JSON among them, reschedules with the previous
            // interval, or 60000 ms when there is no ad yet.
            BannerAd _currentAd = new BannerAd();
            if (this.adView.currentAd != null) {
                _currentAd.setNextMessageCheck(this.adView.currentAd.getNextMessageCheck());
            } else {
                _currentAd.setNextMessageCheck(60000L);
            }
            this.adView.currentAd = _currentAd;
            this.adView.handler.post(this.adView.scheduleNextRunnable);
            if (Reporter.listener != null) {
                Reporter.handler.post(new NotifyFailureTask(this));
            }
            ErrorLogger.logError("Message Fetching Failed.....", e);
            ErrorLogger.logException(e);
        }
        // Clears the view's reference to the fetch thread after every handled outcome.
        this.adView.fetchThread = null;
    }
}
