package app.media;

import android.text.TextUtils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;

public final class RtspUrlBuilder {
    public static final int defaultFlags;

    static {
        defaultFlags = 0;
        new CookieManager().setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public static String buildRtspUrl(String uid, String host) {
        String password;
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        StringBuilder sb = new StringBuilder("rtsp://");
        SecureRandom random = new SecureRandom();
        // nextInt(7) is 0 to 6, so names get 4 to 10 random characters; each one is picked with
        // nextInt(61) from the 61-character alphabet.
        int length = random.nextInt(7) + 4;
        StringBuilder sb2 = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb2.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz".charAt(random.nextInt(61)));
        }
        String userName = "lol-" + sb2.toString() + "";
        HashUtils.Md5Hasher md5Hasher = HashUtils.hasher;
        password = md5Hasher.md5Padded(userName + ":" + uid + ":" + md5Hasher.buildKey());
        sb.append(userName);
        sb.append(":");
        sb.append(password);
        sb.append("@");
        sb.append(host);
        sb.append("/live/");
        sb.append(md5Hasher.md5Padded(uid));
        sb.append("/ch00_0");
        return sb.toString();
    }
}
