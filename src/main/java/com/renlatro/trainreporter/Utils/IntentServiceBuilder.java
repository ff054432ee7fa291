package com.renlatro.trainreporter.Utils;

import android.content.Intent;
import android.os.Bundle;

import com.renlatro.trainreporter.common.BaseApplication;

/**
 * Starts a service through the application context with typed extras.
 */
public class IntentServiceBuilder {

    private Class<?> serviceClass;
    private Bundle extras;

    private IntentServiceBuilder(Builder builder) {
        this.serviceClass = builder.serviceClass;
        this.extras = builder.extras;
    }

    public void start() {
        Intent intent = new Intent(BaseApplication.getInstance(), serviceClass);
        intent.putExtras(extras);
        BaseApplication.getInstance().startService(intent);
    }

    public static class Builder {
        private Class<?> serviceClass;
        private Bundle extras = new Bundle();

        public Builder serviceClass(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder put(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Builder put(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder put(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public IntentServiceBuilder build() {
            return new IntentServiceBuilder(this);
        }
    }
}
