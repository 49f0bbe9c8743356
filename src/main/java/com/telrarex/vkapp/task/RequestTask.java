/*
 * Sends a form POST in the background with NetUtil.postForm, using the URL given as the first
 * execute argument. The response is handed to the callback, tagged with the request type. The
 * constructor prepares the parameters once, and a null response is delivered as "".
 */
package com.telrarex.vkapp.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;

import com.telrarex.core.storage.NetUtil;
import com.telrarex.vkapp.util.ApiMethod;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;

public class RequestTask extends AsyncTask<String, String, String> {
    private RequestCallback callback;
    private ProgressDialog dialog;
    private List<Pair<String, String>> params;
    private ApiMethod requestType;

    public RequestTask(ApiMethod requestType, List<Pair<String, String>> params, RequestCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
        encodeParams(params);
    }

    /**
     * Keys and values go through String.valueOf, so a null becomes the text "null". Values then
     * have emoji replaced by their text aliases through EmojiParser.parseToAliases.
     */
    private void encodeParams(List<Pair<String, String>> params) {
        List<Pair<String, String>> encoded = new ArrayList<>();
        for (Pair<String, String> param : params) {
            encoded.add(new Pair<>(String.valueOf(param.first), EmojiParser.parseToAliases(String.valueOf(param.second))));
        }
        this.params = encoded;
    }

    protected String request(String... params) {
        return NetUtil.postForm(params[0], this.params);
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog is dismissed before the callback runs. A null response becomes "", so callers can
     * test isEmpty without a null check, as SubscriptionActivity does.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result == null) {
            result = "";
        }
        callback.onResponse(requestType, result);
    }

    @Override
    protected String doInBackground(String[] params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    public interface RequestCallback {
        void onResponse(ApiMethod requestType, String response);
    }
}
