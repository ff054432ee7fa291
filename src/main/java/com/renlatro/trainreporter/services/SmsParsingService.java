package com.renlatro.trainreporter.services;

import android.content.Intent;

public class SmsParsingService extends BaseService {
    public SmsParsingService() {
        super("SmsParsingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
