package com.rentavik.clinical.models;

import android.content.Context;
import android.text.TextUtils;

import com.rentavik.clinical.R;

/**
 * The answer to one server call: whether it worked, the HTTP status, the server's error code and
 * message, the raw body and the parsed data (the answer's JSON object until a caller puts the
 * parsed content there).
 */
public class ApiResult {

    public boolean success;
    public int statusCode;
    public int errorCode;
    public String message;
    public String response;
    public Object data;

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    /**
     * @return the server's message, or a generic one when it gave none or could not be reached
     */
    public String getErrorMessage(Context context) {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return context.getString(statusCode == 0 ? R.string.io_error : R.string.please_try_again_text);
    }
}
