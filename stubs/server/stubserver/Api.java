// Stand-in replacement of the app's server: the request, answer and refusal types shared by the API areas.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Small pieces that every API area uses. */
final class Api {
    private Api() {
    }

    /** One API call: its form parameters and the store. */
    static final class Req {
        final Map<String, String> params;
        final Store s;

        Req(Map<String, String> params, Store s) {
            this.params = params;
            this.s = s;
        }

        /** A parameter, trimmed; "" when absent. */
        String str(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) { return !str(k).isEmpty(); }

        /** The logged-in caller (userId + token), or a refusal. */
        Store.User me() {
            Store.User u = s.userByToken(str("userId"), str("token"));
            if (u == null) throw new Refused("请先登录");
            return u;
        }

        /** The caller when logged in, else null (calls that also work anonymously). */
        Store.User viewer() { return s.userByToken(str("userId"), str("token")); }

        String viewerId() {
            Store.User u = viewer();
            return u == null ? "" : u.id;
        }

        /** The page of a list that page/size ask for (1-based); the whole list when page is absent. */
        <T> List<T> page(List<T> all) {
            if (!has("page")) return all;
            int page = Math.max(1, num("page", 1)), size = Math.max(1, num("size", 10));
            int from = (page - 1) * size;
            if (from >= all.size()) return Collections.emptyList();
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }

        int num(String k, int dflt) {
            try {
                return Integer.parseInt(str(k));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    /** A success answer: {"success":true,"msg":..,"obj":..,"attributes":{..}}. */
    static final class Answer {
        String msg = "";
        Object obj = "";
        Map<String, Object> attributes = new LinkedHashMap<>();

        Answer msg(String m) { msg = m; return this; }

        Answer obj(Object o) { obj = o; return this; }

        Answer attrs(Map<String, Object> a) { attributes = a; return this; }

        Map<String, Object> toJson() {
            return map("success", true, "msg", msg, "obj", obj, "attributes", attributes);
        }
    }

    static Answer ok(String msg) { return new Answer().msg(msg); }

    static Answer obj(Object obj) { return new Answer().msg("操作成功").obj(obj); }

    static Answer attrs(Map<String, Object> attrs) { return new Answer().msg("操作成功").attrs(attrs); }

    /** A refused call: answered {"success":false,"msg":<reason>}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String reason) { super(reason); }
    }

    /** An ordered map from key, value pairs; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Routes: the last part of /api/<name> -> the call. */
    interface Routes {
        void put(String name, Function<Req, Answer> call);
    }

    static boolean isPhone(String s) { return s.matches("1\\d{10}"); }

    static boolean in(String v, String... set) { return java.util.Arrays.asList(set).contains(v); }
}
