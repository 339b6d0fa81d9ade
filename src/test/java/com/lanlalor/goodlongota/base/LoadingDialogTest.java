/*
 * Checks that a screen whose loading dialog was set to null can still run beforeThreadRun, and
 * still reports no dialog afterwards.
 */
package com.lanlalor.goodlongota.base;

import static org.junit.Assert.assertNull;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens' loading dialog (their base class) can be taken away. */
public class LoadingDialogTest extends AppTestCase {

    @Test
    public void loadingDialogCanBeRemoved() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.setLoadingDialog(null);
        login.beforeThreadRun();
        assertNull(login.getLoadingDialog());
    }
}
