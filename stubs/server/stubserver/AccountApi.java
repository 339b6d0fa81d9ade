// Stand-in replacement of the app's server: accounts (codes, register, login, passwords, profile),
// the Qiniu upload token, about us, version check and feedback.
package stubserver;

import stubserver.Api.Answer;
import stubserver.Api.Refused;
import stubserver.Api.Req;
import stubserver.Store.Area;
import stubserver.Store.User;

import java.security.SecureRandom;
import java.util.Map;

import static stubserver.Api.map;

final class AccountApi {
    private AccountApi() {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Api.Routes r) {
        r.put("get_validation_code", AccountApi::validationCode);
        r.put("register", AccountApi::register);
        r.put("login", AccountApi::login);
        r.put("reset_pwd", AccountApi::resetPwd);
        r.put("update_pwd", AccountApi::updatePwd);
        r.put("get_info", AccountApi::info);
        r.put("update_info", AccountApi::updateInfo);
        r.put("get_qiniu_token", AccountApi::qiniuToken);
        r.put("about_us", AccountApi::aboutUs);
        r.put("compare_version", AccountApi::compareVersion);
        r.put("feed_back", AccountApi::feedback);
    }

    /** codeType 1 register, 2 reset password, 3 change phone (new phone), 4 change password. */
    static Answer validationCode(Req r) {
        String phone = r.str("moblie"), type = r.str("codeType");
        if (!Api.isPhone(phone)) throw new Refused("请输入正确的手机号");
        boolean known = r.s.userByMobile(phone) != null;
        if ((type.equals("1") || type.equals("3")) && known) throw new Refused("该手机号已注册");
        if ((type.equals("2") || type.equals("4")) && !known) throw new Refused("该手机号未注册");
        if (!type.matches("[1-4]")) throw new Refused("验证码类型错误");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        r.s.codes.put(phone + "|" + type, code);
        r.s.lastCodes.put(phone, code);
        // No SMS is sent in this stub. The six-digit code is only printed to the server's standard
        // output. It is stored under the phone and codeType, where useCode checks it, and also
        // stored as that phone's latest code.
        System.out.println("[stubserver] SMS to " + phone + " (codeType " + type + "): 验证码 " + code);
        return Api.ok("验证码已发送");
    }

    /** Checks and uses up the code of that type sent to that phone. */
    static void useCode(Store s, String phone, String type, String code) {
        String k = phone + "|" + type;
        if (code.isEmpty() || !code.equals(s.codes.get(k))) throw new Refused("验证码错误");
        s.codes.remove(k);
    }

    static void checkPassword(String password) {
        if (password.length() < 6) throw new Refused("密码长度不能少于6位");
    }

    static Answer register(Req r) {
        String phone = r.str("moblie"), password = r.str("password");
        if (!Api.isPhone(phone)) throw new Refused("请输入正确的手机号");
        if (r.s.userByMobile(phone) != null) throw new Refused("该手机号已注册");
        checkPassword(password);
        useCode(r.s, phone, "1", r.str("code"));
        User u = new User();
        u.id = r.s.nextId();
        u.mobile = phone;
        u.password = password;
        u.nickname = "用户" + phone.substring(7);
        u.createTime = Store.fmt(r.s.now());
        place(r, u);
        r.s.users.add(u);
        return session(r, u).msg("注册成功");
    }

    static Answer login(Req r) {
        String phone = r.str("moblie");
        if (phone.isEmpty()) throw new Refused("请输入手机号");
        User u = r.s.userByMobile(phone);
        if (u == null) throw new Refused("该手机号未注册");
        if (!u.password.equals(r.str("password"))) throw new Refused("密码错误");
        place(r, u);
        return session(r, u).msg("登录成功");
    }

    /** Keeps the location a login or registration sends (nearby people use it). */
    private static void place(Req r, User u) {
        if (r.has("latitude") && r.has("longitude")) {
            u.latitude = r.str("latitude");
            u.longitude = r.str("longitude");
        }
    }

    private static Answer session(Req r, User u) {
        return Api.attrs(map("id", u.id, "token", r.s.newSession(u), "nickname", u.nickname,
                "headImgUrl", r.s.url(u.headImg), "mobilephone", u.mobile, "pushKey", "push_" + u.id));
    }

    static Answer resetPwd(Req r) {
        String phone = r.str("moblie"), password = r.str("password");
        User u = r.s.userByMobile(phone);
        if (u == null) throw new Refused("该手机号未注册");
        checkPassword(password);
        useCode(r.s, phone, "2", r.str("code"));
        u.password = password;
        r.s.endSessions(u);
        return Api.ok("重置密码成功");
    }

    static Answer updatePwd(Req r) {
        User u = r.me();
        String password = r.str("password");
        checkPassword(password);
        useCode(r.s, u.mobile, "4", r.str("code"));
        u.password = password;
        r.s.endSessions(u);
        return Api.ok("修改密码成功");
    }

    static Answer info(Req r) {
        User u = r.me();
        return Api.obj(map("id", u.id, "nickname", u.nickname, "mobile", u.mobile, "sex", u.sex,
                "headImgUrl", r.s.url(u.headImg), "cityName", r.s.cityName(u), "serverTel", r.s.config.serverTel,
                "memberIntegralValue", String.valueOf(r.s.balance(u.id)),
                "attentCount", String.valueOf(r.s.following(u.id).size()),
                "fansCount", String.valueOf(r.s.fans(u.id).size())));
    }

    /** A partial update: empty fields stay; moblie + checkCode (codeType 3) change the login phone. */
    static Answer updateInfo(Req r) {
        User u = r.me();
        String phone = r.str("moblie");
        if (!phone.isEmpty()) {
            if (!Api.isPhone(phone)) throw new Refused("请输入正确的手机号");
            if (r.s.userByMobile(phone) != null) throw new Refused("该手机号已注册");
            useCode(r.s, phone, "3", r.str("checkCode"));
        }
        String city = r.str("nativeCityId");
        Area area = city.isEmpty() ? null : r.s.area(city);
        if (!city.isEmpty() && area == null) throw new Refused("城市不存在");
        String sex = r.str("sex");
        if (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2")) throw new Refused("性别有误");
        if (r.has("nikeName")) u.nickname = r.str("nikeName");
        if (r.has("headImg")) u.headImg = r.str("headImg");
        if (!sex.isEmpty()) u.sex = sex;
        if (area != null) u.cityId = area.ID;
        if (!phone.isEmpty()) {
            u.mobile = phone;
            r.s.endSessions(u);
            return Api.ok("手机号修改成功，请重新登录");
        }
        return Api.ok("修改成功");
    }

    static Answer qiniuToken(Req r) {
        r.me();
        // In this stub, upHost is the stub's own base URL rather than a Qiniu upload host.
        return Api.obj(Media.qiniuToken(r.s)).attrs(map("upHost", r.s.baseUrl));
    }

    static Answer aboutUs(Req r) {
        Store.Config c = r.s.config;
        return Api.obj(map("official_address", c.officialAddress, "official_phone", c.officialPhone,
                "official_mail", c.officialMail, "company_profile", c.companyProfile,
                "download_link", r.s.url(c.downloadQr), "downTwo_url", r.s.url("/page/download")));
    }

    static Answer compareVersion(Req r) {
        return Api.obj(versionInfo(r));
    }

    static Map<String, Object> versionInfo(Req r) {
        boolean newer = r.num("version", 0) < r.s.config.latestVersionCode;
        return map("isNewVersion", newer ? "1" : "0", "versionName", r.s.config.latestVersionName,
                "downloadLink", r.s.url("/page/download"));
    }

    static Answer feedback(Req r) {
        User u = r.me();
        String text = r.str("feedbackTxt");
        if (text.isEmpty()) throw new Refused("请填写反馈内容");
        Store.Feedback f = new Store.Feedback();
        f.id = r.s.nextId();
        f.userId = u.id;
        f.feedbackTxt = text;
        f.createDate = Store.fmt(r.s.now());
        r.s.feedbacks.add(f);
        return Api.ok("感谢您的反馈");
    }
}
