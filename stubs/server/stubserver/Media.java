// Stand-in replacement of the app's server: the Qiniu upload form and token, the images it serves
// (uploads and generated placeholders) and the HTML pages (agreements, rules, articles).
package stubserver;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Media {
    private Media() {
    }

    // ---- Qiniu ----

    /** "<accessKey>:<sign>:<urlsafe-base64 of {"scope":bucket,"deadline":unix seconds}>", valid one hour. */
    static String qiniuToken(Store s) {
        // The put policy built here holds only scope and deadline; Qiniu's put policy also accepts
        // optional fields such as returnBody, fsizeLimit or mimeLimit, which this stub never sets.
        long deadline = s.now() / 1000 + 3600;
        String policy = "{\"scope\":\"" + s.config.qiniuBucket + "\",\"deadline\":" + deadline + "}";
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return s.config.qiniuAccessKey + ":" + sign(s, encoded) + ":" + encoded;
    }

    private static String sign(Store s, String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s.config.qiniuSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    /** Null when the token is one this server signed and its deadline has not passed, else the reason. */
    static String checkToken(Store s, String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        // Only the access key, the HMAC-SHA1 signature and, below, the deadline are checked; the
        // scope inside the policy is never read here, whereas Qiniu uses the scope to decide which
        // bucket, and optionally which key, an upload may write to.
        if (p.length != 3 || !p[0].equals(s.config.qiniuAccessKey) || !sign(s, p[2]).equals(p[1])) return "bad token";
        String policy = new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"deadline\":(\\d+)").matcher(policy);
        return m.find() && Long.parseLong(m.group(1)) * 1000 >= s.now() ? null : "expired token";
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = h.substring(13).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the boundary
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- images ----

    static String imageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        if (d.length > 1 && d[0] == 'B' && d[1] == 'M') return "image/bmp";
        return "application/octet-stream";
    }

    private static final Map<String, byte[]> PLACEHOLDERS = new HashMap<>();
    private static final Color[] PALETTE = {new Color(0x4CAF50), new Color(0x2196F3), new Color(0xFF9800),
            new Color(0x9C27B0), new Color(0x009688), new Color(0xE91E63), new Color(0x795548), new Color(0x3F51B5)};

    /** A small solid-colour PNG for a seeded key; its size follows the key's kind. */
    static synchronized byte[] placeholder(String key) {
        byte[] png = PLACEHOLDERS.get(key);
        if (png != null) return png;
        int w = 240, h = 180;
        if (key.startsWith("banner")) { w = 640; h = 280; }
        else if (key.startsWith("head") || key.startsWith("theme") || key.startsWith("tip")) { w = 120; h = 120; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(PALETTE[Math.abs(key.hashCode() % PALETTE.length)]);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PLACEHOLDERS.put(key, png = out.toByteArray());
        return png;
    }

    // ---- pages ----

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String p(String text) { return "<p>" + esc(text) + "</p>"; }

    /** The HTML page at /page/<path>, or null when there is none. */
    static String page(Store s, String path) {
        String[] p = path.split("/");
        String id = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "agreement":
                return page("用户注册协议", p("欢迎注册好长OTA。注册即表示您同意按本协议使用本平台服务，并对账号下的行为负责。")
                        + p("我们依法保护您的个人信息，仅在提供服务所必需的范围内使用。"));
            case "service":
                return page("服务协议", p("本平台提供康养活动报名、疗养机构预订与旅居社交服务。")
                        + p("报名后请按时支付；活动开始前可取消或申请退款，具体以订单页面为准。"));
            case "rule":
                return page("积分规则", p("每日签到获得" + s.config.signInPoints + "积分；发布动态获得" + s.config.postPoints
                        + "积分（每日前" + s.config.postPointsPerDay + "条）；完成活动评价获得" + s.config.commentPoints + "积分。")
                        + p("报名支持积分抵扣的活动时，积分可按活动规定比例抵扣现金。"));
            case "about":
                return page("关于我们", p(s.config.companyProfile));
            case "download":
                return page("下载好长OTA", p("最新版本 " + s.config.latestVersionName + "。"));
            case "story":
                return article(s, find(s.stories, id), true);
            case "tip":
                return article(s, find(s.tips, id), false);
            default:
                return null;
        }
    }

    private static Store.Article find(java.util.List<Store.Article> list, String id) {
        for (Store.Article a : list) if (a.id.equals(id)) return a;
        return null;
    }

    private static String article(Store s, Store.Article a, boolean story) {
        if (a == null) return null;
        StringBuilder b = new StringBuilder(p((story ? a.articleAuthor : a.articleFrom) + "　" + a.createTime));
        for (String k : a.pics) b.append("<img src=\"").append(s.url(k)).append("\" width=\"100%\">");
        if (!a.icon.isEmpty()) b.append("<img src=\"").append(s.url(a.icon)).append("\" width=\"30%\">");
        return page(a.articleTitle, b.append(p(a.content)).toString());
    }
}
