package com.lanlalor.goodlongota.activity.me;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;
import stubserver.StubServer;

/** Fresh users of the me-tab, profile, account and settings tests (phones 1377xxxxxxx, password 123456). */
final class MeTabUsers {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private MeTabUsers() {
    }

    static Store.User newUser(StubServer server) {
        Store s = server.store();
        synchronized (s) {
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.mobile = String.format("1377%07d", SEQ.incrementAndGet());
            u.password = "123456";
            u.nickname = "我" + u.id;
            s.users.add(u);
            return u;
        }
    }
}
