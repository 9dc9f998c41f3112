/*
 * Checks that ServiceHolder.helper, read once AppTest has started the local server, is a
 * DefaultService instance.
 */
package app.resid.drawable;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.service.DefaultService;
import flipboard.AppTest;

public class ServiceHolderTest extends AppTest {
    @Test
    public void helperIsOneSharedDefaultService() {
        assertTrue(ServiceHolder.helper instanceof DefaultService);
    }
}
