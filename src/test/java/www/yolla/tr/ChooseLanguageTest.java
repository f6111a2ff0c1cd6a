/*
 * Drives the language screen through Robolectric and checks where each of its buttons leads. The
 * Turkish and English buttons must open the landing map with its label in the chosen language, and
 * a stored signed-in flag must send the same click to the home screen instead. Each test builds a
 * fresh activity, clicks one button and waits for the next screen through the base class's
 * waitForStarted.
 */
package www.yolla.tr;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import www.yolla.tr.activity.ChooseLanguageActivity;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** The language chosen at first start labels the next screen; a signed-in user goes Home. */
public class ChooseLanguageTest extends AppTest {

    @Test
    public void turkishLabelsTheLandingMap() {
        ChooseLanguageActivity choose = Robolectric.setupActivity(ChooseLanguageActivity.class);
        choose.findViewById(R.id.btn_lang_turkey).performClick();

        Activity map = waitForStarted(SignInOptionMapActivity.class);
        assertTrue(shows(map.getWindow().getDecorView(), "Kayıtlı nakliyeciler:"));
    }

    @Test
    public void englishLabelsTheLandingMap() {
        ChooseLanguageActivity choose = Robolectric.setupActivity(ChooseLanguageActivity.class);
        choose.findViewById(R.id.btn_lang_eng).performClick();

        Activity map = waitForStarted(SignInOptionMapActivity.class);
        assertTrue(shows(map.getWindow().getDecorView(), "Registered loaders:"));
    }

    @Test
    public void signedInUserGoesHome() {
        ChooseLanguageActivity choose = Robolectric.setupActivity(ChooseLanguageActivity.class);
        // The flag is written before the click; the same English click without it opens the
        // landing map, as the test above shows.
        Pref.setValueboolean(choose, StringLabels.is_signin, true);
        choose.findViewById(R.id.btn_lang_eng).performClick();

        waitForStarted(HomeActivity.class);
    }
}
