/*
 * Builds and sends one feedback submission. The constructor turns client info, device info,
 * content and contact text into JSON once. send() posts that JSON through the shared Volley queue
 * as a gzip JSON request and blocks the calling thread for up to 10 seconds waiting for the reply.
 * It returns true only when the reply parses and its status is 0; a timeout, error response or
 * parse failure all give false.
 */
package com.dorvivia.clean.home.menu.feedback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.dorvivia.clean.http.GzipJsonRequest;
import com.dorvivia.clean.http.NetworkManager;
import com.dorvivia.clean.model.AdClientInfo;
import com.dorvivia.clean.model.DeviceInfo;
import com.dorvivia.clean.network.ApisClient;
import com.dorvivia.clean.utils.EscapeProguard;

import java.util.concurrent.TimeUnit;

public final class FeedbackRequest {

    private String requestJson;

    private Context context;

    /**
     * The contactInfo argument goes to the contactInfo key; contactWay is not set here.
     */
    public FeedbackRequest(Context context, String content, String contactInfo) {
        this.context = context;
        FeedbackRequest.Request request = new FeedbackRequest.Request();
        request.setClientInfo(ApisClient.buildClientInfo(this.context));
        request.setDeviceInfo(ApisClient.collectDeviceInfo(this.context));
        request.setContent(content);
        request.setContactInfo(contactInfo);
        this.requestJson = JSON.toJSONString(request);
    }

    /**
     * Must be called off the main thread. Volley delivers results on the main thread, so blocking
     * there in future.get would wait out the full 10 seconds and return false.
     */
    public final boolean send() {
        // The future serves as both the success and the error listener. An error response makes
        // get throw, which is caught below.
        RequestFuture future = RequestFuture.newFuture();
        String url = ApisClient.fetchApi(this.context, "feedback");
        GzipJsonRequest gzipRequest = new GzipJsonRequest(url,
                this.requestJson, future, future);
        gzipRequest.setRetryPolicy(new DefaultRetryPolicy());
        gzipRequest.setShouldCache(false);
        // Tagging with this instance lets the queue cancel just this request by tag.
        gzipRequest.setTag(this);
        future.setRequest(gzipRequest);
        NetworkManager.getRequestQueue().add(gzipRequest);
        FeedbackRequest.Response response = null;

        try {
            // A timeout, an error or a null result throws inside this block. The exception is
            // caught, response stays null, and send returns false.
            JSONObject result = (JSONObject) future.get(10L, TimeUnit.SECONDS);
            response = (FeedbackRequest.Response) JSON.parseObject(
                    result.toJSONString(), FeedbackRequest.Response.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response != null && response.getStatus() == 0;
    }

    /**
     * Serialised through its getters, with the JSONField names fixing the JSON keys.
     */
    private static class Request implements EscapeProguard {

        @JSONField(name = "clientInfo")
        private AdClientInfo clientInfo;
        @JSONField(name = "deviceInfo")
        private DeviceInfo deviceInfo;
        @JSONField(name = "content")
        private String content;
        @JSONField(name = "contactWay")
        private String contactWay;
        @JSONField(name = "contactInfo")
        private String contactInfo;

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public AdClientInfo getClientInfo() {
            return clientInfo;
        }

        public void setClientInfo(AdClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContactWay() {
            return contactWay;
        }

        public void setContactWay(String contactWay) {
            this.contactWay = contactWay;
        }

        public String getContactInfo() {
            return contactInfo;
        }

        public void setContactInfo(String contactInfo) {
            this.contactInfo = contactInfo;
        }
    }

    /**
     * Only status is read from the reply, and any other fields are ignored during parsing.
     */
    private static class Response implements EscapeProguard {

        @JSONField(name = "status")
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
