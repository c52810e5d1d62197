/*
 * 微信登录接口的替身：本机连不上微信的服务器，这里在内存里实现应用调用的 sns/oauth2/access_token、sns/userinfo，
 * 和微信客户端替身（stubs/java/com/tencent/mm/sdk）取授权码用的 sns/oauth2/authorize，供本机运行和测试使用；
 * 不是微信的服务。FireServer 把它挂在 /sns/ 下，应用用 -Dfire.wxapi=<FireServer.wxUrl()> 指向它。
 * 测试里：nickname(code)。
 */
package fireserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the three sns paths from in-memory maps under one lock, handing out random codes and
 * tokens; unlike WeChat, it never checks an app secret and keeps tokens valid past the 7200
 * seconds it reports.
 */
public class WxServer implements HttpHandler {

    private final Map<String, String> openids = new HashMap<>();   //appid|微信账号 -> openid
    private final Map<String, String> accounts = new HashMap<>();  //openid -> 微信账号
    private final Map<String, String> codes = new HashMap<>();     //没用过的授权码 -> openid
    private final Map<String, String> tokens = new HashMap<>();    //access_token -> openid

    /** 这个没用过的授权码所属账号的微信昵称，没有时为 null */
    public synchronized String nickname(String code) {
        String openid = codes.get(code);
        return openid == null ? null : name(accounts.get(openid));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Object> r;
            try {
                FireServer.parse(ex.getRequestURI().getRawQuery(), p);
                FireServer.parse(new String(FireServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
                r = api(ex.getRequestURI().getPath(), p);
            } catch (IllegalArgumentException e) {
                r = error(40035, "invalid args");
            }
            FireServer.send(ex, 200, "application/json; charset=utf-8", FireServer.json(r));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> api(String path, Map<String, String> p) {
        switch (path) {
            case "/sns/oauth2/authorize": return authorize(p);
            case "/sns/oauth2/access_token": return accessToken(p);
            case "/sns/userinfo": return userInfo(p);
            default: return error(40066, "invalid url");
        }
    }

    /** 微信客户端为本机登录的微信账号（account）向应用（appid）授权：发一个一次性授权码 */
    private Map<String, Object> authorize(Map<String, String> p) {
        String appid = FireServer.s(p, "appid"), account = FireServer.s(p, "account");
        if (appid.isEmpty() || account.length() < 6) {
            return error(40013, "invalid appid or account");
        }
        String openid = openids.computeIfAbsent(appid + "|" + account, k -> "o" + random());
        accounts.put(openid, account);
        String code = random();
        codes.put(code, openid);
        return ok("code", code);
    }

    private Map<String, Object> accessToken(Map<String, String> p) {
        // WeChat's access_token call also requires appid, secret and grant_type and returns
        // refresh_token and scope; this stub reads only the code and leaves those out.
        String openid = codes.remove(FireServer.s(p, "code"));
        if (openid == null) {
            return error(40029, "invalid code");
        }
        String token = random();
        tokens.put(token, openid);
        Map<String, Object> r = ok("access_token", token);
        r.put("expires_in", 7200);
        r.put("openid", openid);
        return r;
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        String openid = FireServer.s(p, "openid");
        if (!openid.equals(tokens.get(FireServer.s(p, "access_token")))) {
            return error(40001, "invalid access_token");
        }
        String account = accounts.get(openid);
        Map<String, Object> r = ok("openid", openid);
        r.put("nickname", name(account));
        //本机账号没有头像和性别
        r.put("sex", 0);
        r.put("headimgurl", "");
        r.put("unionid", "u" + account);
        return r;
    }

    private static String name(String account) {
        return "微信用户" + account.substring(0, 6);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> ok(String k, Object v) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errcode", 0);
        r.put(k, v);
        return r;
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errcode", errcode);
        r.put("errmsg", errmsg);
        return r;
    }
}
