/*
 * OkHttp interceptor that marks each request as JSON and adds Parse headers, taking the session
 * token from the supplied function on every call.
 */
package app.api;

import java.io.IOException;

import kotlin.jvm.functions.Function0;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class SessionTokenInterceptor implements Interceptor {

    public final Function0<String> sessionTokenAction;

    public SessionTokenInterceptor(Function0<String> parseSessionTokenGetAction) {
        super();
        this.sessionTokenAction = parseSessionTokenGetAction;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String sessionToken = sessionTokenAction.invoke();

        // The application id comes from CustomerServiceApi.CustomerServiceApiHolder.getSIGNATURE()
        // and requested-with is fixed to "android", unlike the configurable Parse interceptors.
        request = request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Parse-Application-Id", CustomerServiceApi.CustomerServiceApiHolder.getSIGNATURE())
                .addHeader("X-Parse-Session-Token", sessionToken)
                .addHeader("X-Requested-With", "android")
                .build();

        Response response = chain.proceed(request);
        return response;
    }


}
