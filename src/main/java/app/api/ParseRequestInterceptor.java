/*
 * OkHttp interceptor that stamps each outgoing request with the Parse application id, session
 * token, installation id and requested-with header. The two functions are invoked per request, so
 * the token and installation id are read fresh every time rather than captured at construction.
 */
package app.api;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ParseRequestInterceptor implements Interceptor {

    public final String parseApplicationId;
    public final Function0<String> sessionTokenAction;
    public final Function0<String> installationIdAction;
    public final String parseRequestedWith;

    public ParseRequestInterceptor(final String parseApplicationId,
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

        // A request may carry its own token in Custom-Session-Token; only when that is missing or
        // empty is sessionTokenAction consulted.
        String sessionToken = request.header("Custom-Session-Token");
        if (sessionToken == null || sessionToken.length() == 0) {
            sessionToken = sessionTokenAction.invoke();
        }

        // addHeader appends rather than replaces, and the Custom-Session-Token header is left in
        // place.
        request = request.newBuilder()
                .addHeader("X-Parse-Application-Id", parseApplicationId)
                .addHeader("X-Parse-Session-Token", sessionToken)
                .addHeader("X-Parse-Installation-Id", installationIdAction.invoke())
                .addHeader("X-Requested-With", parseRequestedWith)
                .build();
        return chain.proceed(request);
    }

}
