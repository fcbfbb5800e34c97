package com.rentavik.clinical.network.requests.talks;

import com.rentavik.clinical.models.ApiResult;

/**
 * Asks for one talk by id; its data is the answered Talk[].
 */
public class TalkIdRequest extends ApiResult {

    public String talkId;

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }
}
