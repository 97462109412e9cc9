/*
 * OkHttp interceptor that adds four Parse headers to each request before passing it down the
 * chain. The application id and requested-with values are fixed at construction. The session token
 * and installation id come from the supplied functions on every call, so new values apply from the
 * next request.
 */
package app.api;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ParseRequestHeaderInterceptor implements Interceptor {

    public final String parseApplicationId;
    public final Function0<String> sessionTokenAction;
    public final Function0<String> installationIdAction;
    public final String parseRequestedWith;

    public ParseRequestHeaderInterceptor(final String parseApplicationId,
                                         Function0<String> sessionTokenAction,
                                         Function0<String> installationIdAction,
                                         final String parseRequestedWith) {
        this.parseApplicationId = parseApplicationId;
        this.sessionTokenAction = sessionTokenAction;
        this.installationIdAction = installationIdAction;
        this.parseRequestedWith = parseRequestedWith;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // A non-empty Custom-Session-Token header on the request wins over sessionTokenAction;
        // that header itself stays on the request and is still sent.
        String sessionToken = request.header("Custom-Session-Token");
        if (sessionToken == null || sessionToken.length() == 0) {
            sessionToken = sessionTokenAction.invoke();
        }

        // addHeader appends, so any value these names already carry on the request is kept
        // alongside the new one.
        request = request.newBuilder()
                .addHeader("X-Parse-Application-Id", parseApplicationId)
                .addHeader("X-Parse-Session-Token", sessionToken)
                .addHeader("X-Parse-Installation-Id", installationIdAction.invoke())
                .addHeader("X-Requested-With", parseRequestedWith)
                .build();

        Response response = chain.proceed(request);
        return response;
    }

}
