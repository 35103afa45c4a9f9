package com.dalvanix.lhm.api;

import com.dalvanix.common.net.NetWork;

/**
 * Holds the one ApiService, made on NetWork's client, so later header changes apply to it.
 */
public class Api {
    private static final Api ourInstance = new Api();
    private ApiService apiService;

    public static Api getInstance() {
        return ourInstance;
    }

    private Api() {
    }

    public synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = NetWork.get().create(ApiService.class);
        }
        return apiService;
    }
}
