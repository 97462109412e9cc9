package com.teltavio.lollipop.apis;

/**
 * Keys and limits of the older Parse REST client (ApiClient).
 */
public final class ApiConstants {
    /** Parse takes at most 50 requests in one batch call. */
    public static final int MAX_BATCH_SIZE = 50;

    public static final String RESULT = "result";
    public static final String RESULTS = "results";
    public static final String SESSION_TOKEN = "sessionToken";

    public static final String KEY_CODE = "code";
    public static final String KEY_ERROR = "error";
    public static final String KEY_RESULTS = "results";
    public static final String KEY_INSTALLATIONS = "installations";
    public static final String KEY_PMODELS = "pmodels";
    public static final String KEY_MODEL_NAME = "model_name";

    private ApiConstants() {
    }

    public static final class ApiKeys {
        public static final int BATCH_LIMIT = MAX_BATCH_SIZE;
        public static final String RESULTS = ApiConstants.RESULTS;

        private ApiKeys() {
        }

        /** Keys of a response body. */
        public static final class Response {
            public static final String RESULTS = ApiConstants.RESULTS;

            private Response() {
            }
        }
    }
}
