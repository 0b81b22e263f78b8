package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application starts under Robolectric with its own resources. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsResourcesAndCipher() {
        MSAMadaApplication app = (MSAMadaApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MSAMadaApplication.getAppContext());
        assertEquals("MG", app.getString(R.string.default_code_pays));
        assertNotNull(app.getFileCipher());
        assertTrue(app.getAppName().length() == 16);
    }
}
