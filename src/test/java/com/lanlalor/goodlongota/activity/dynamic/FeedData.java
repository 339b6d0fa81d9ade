/*
 * Adds posts straight into the stub server's store and finds them again by id. Each method holds
 * the store's lock, so the server never sees a post half built. newPost takes its id and creation
 * time from the store itself.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stubserver.Store;
import stubserver.StubServer;

/** Posts of the feed tests. */
final class FeedData {
    private FeedData() {
    }

    /** A post by the user, the newest in the feed, with the given (seeded, served) picture keys. */
    static Store.Post newPost(StubServer server, Store.User author, String content, String... pics) {
        Store s = server.store();
        synchronized (s) {
            Store.Post p = new Store.Post();
            p.id = s.nextId();
            p.userId = author.id;
            p.content = content;
            p.createAddress = "浙江省杭州市";
            // The time comes from the store's now(), not the system clock, so new posts follow
            // whatever clock the store keeps.
            p.createTime = now(s);
            p.pics.addAll(Arrays.asList(pics));
            s.posts.add(p);
            return p;
        }
    }

    /**
     * Searches posts one by one while holding the store lock. It returns null when no id matches,
     * which is how a deleted post is detected.
     */
    static Store.Post post(StubServer server, String id) {
        synchronized (server.store()) {
            for (Store.Post p : server.store().posts) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    private static String now(Store s) {
        // Formats as yyyy-MM-dd HH:mm:ss in the JVM's default time zone; a new SimpleDateFormat is
        // made for each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()));
    }
}
