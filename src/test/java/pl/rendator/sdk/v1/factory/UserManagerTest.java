/*
 * Starts a Host, makes sure the test account exists through a REST call, then drives the v1 user
 * manager through a refused login, a status refresh and a password reset. The reset is judged by a
 * new file appearing in the mail folder.
 */
package pl.rendator.sdk.v1.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bolts.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.parse.CloudJobsTest;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.Reason;

/** The server refuses every login for want of a licence; a password reset sends a mail. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private static Reason result(Task<Reason> task) throws InterruptedException {
        task.waitForCompletion();
        return task.getResult();
    }

    @Test
    public void loginIsRefusedWithoutLicenceAndAPasswordResetMailed() throws Exception {
        Host host = new Host().start();
        try {
            CloudJobsTest.rest("POST", "users", "{\"username\":\"j9@rfcore.test\",\"password\":\"pw\",\"email\":\"j9@rfcore.test\"}");
        } catch (Exception alreadyThere) {
            // stored by an earlier run
        }
        IUserManager users = SdkFactory.getInstance().getUserManager();
        // An empty observer keeps the status LiveData active, since LiveData derived from other
        // sources only updates while it is observed.
        users.status().observeForever(status -> { });
        // The name has a leading space and a capital letter, yet a licence refusal rather than an
        // unknown user is expected, so it must match the stored account.
        assertEquals(Reason.NO_VALID_LICENSE, result(users.logIn(" J9@rfcore.test", "pw")));
        assertEquals(Reason.UNKNOWN_USER, result(users.refreshUserStatus()));
        host.runFor(200);
        assertEquals(Reason.NO_VALID_LICENSE, users.status().getValue());
        assertNull(users.current().getValue());

        File mail = new File("stubs/parse-server/mail");
        // Names present before the reset, so that only mail written by the reset is read below.
        List<String> before = mail.exists() ? List.of(mail.list()) : List.of();
        assertEquals(Reason.OK, result(users.resetPassword("j9@rfcore.test")));
        File[] mails = mail.listFiles(file -> !before.contains(file.getName()));
        // The length check comes first, so a missing mail fails the assertion instead of throwing.
        assertTrue(mails.length > 0 && Files.readString(mails[0].toPath()).contains("\"to\": \"j9@rfcore.test\""));
    }
}
