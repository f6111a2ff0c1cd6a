/*
 * Covers a loader's profile editor from end to end against the test server. The main test reaches
 * the editor from the profile screen, checks the prefilled city and the formatted phone, and trips
 * the first-name and phone checks. It then saves new names, address, phone, city and a gallery
 * image, and confirms them three ways: the stored image URL, a fresh login's user details and a
 * rebuilt profile screen. The other tests cover a failing city list and the camera path after a
 * runtime permission grant. Gallery and camera results are fed back through Robolectric's
 * ShadowActivity as if another app had answered.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.EditProfileActivity;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.LoginResponseModel;
import www.yolla.tr.utils.Pref;

/** A loader edits names, address, phone, city and photo; the profile shows the new values. */
public class EditProfileTest extends AppTest {

    @Test
    public void editedProfileIsStoredAndShown() throws Exception {
        String n = phone().substring(2);
        // newPhone keeps n's digits from the third one on, behind 0544: n = 321234567 gives
        // 05441234567.
        String username = "edit" + n, newPhone = "0544" + n.substring(2);
        registerLoader(username, "secret123", "05" + n, "6");
        HomeActivity home = signIn(username, "secret123", true);
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu2, 0);
        waitUntil(() -> home.findViewById(R.id.img_profile_edit) != null);
        assertShowsOnWhite(home.findViewById(R.id.img_profile_edit));
        home.findViewById(R.id.img_profile_edit).performClick();
        EditProfileActivity edit = waitForStarted(EditProfileActivity.class);

        Spinner city = edit.findViewById(R.id.spin_edit_profile_city);
        waitUntil(() -> city.getAdapter() != null);
        // The account was registered with city 6, and the spinner must open on Ankara.
        assertEquals("Ankara", city.getSelectedItem());
        EditText fname = edit.findViewById(R.id.edt_edit_profile_fname);
        EditText phone = edit.findViewById(R.id.phone_input);
        // The field shows the stored number grouped: for n = 321234567 it reads 0 (532) 123 45 67.
        assertEquals("0 (5" + n.substring(0, 2) + ") " + n.substring(2, 5) + " " + n.substring(5, 7) + " " + n.substring(7),
                phone.getText().toString());

        fname.setText("");
        edit.findViewById(R.id.btn_edit_profile_update).performClick();
        waitForAlert(edit.getString(R.string.error_fname));
        // Each error alert is dismissed before the next click, so the latest dialog afterwards
        // belongs to that click.
        ShadowDialog.getLatestDialog().dismiss();
        fname.setText("Mehmet");
        // "44" plus five digits gives only seven characters, too few for a mobile number, so the
        // invalid-contact alert must appear.
        phone.setText("44" + n.substring(2, 7));
        edit.findViewById(R.id.btn_edit_profile_update).performClick();
        waitForAlert(edit.getString(R.string.error_invalid_contact));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) edit.findViewById(R.id.edt_edit_profile_lname)).setText("Demir");
        ((EditText) edit.findViewById(R.id.edt_edit_profile_address)).setText("Harbiye 5");
        // The number is typed without its leading 05; for the example n this is 441234567.
        phone.setText(newPhone.substring(2));
        // Position 33 has to store city 34 and show İstanbul, as the assertions below require.
        city.setSelection(33);
        pickGalleryImage(edit);

        edit.findViewById(R.id.btn_edit_profile_update).performClick();
        waitForAlert("Profile updated");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishes only after the success alert is confirmed, so the test waits on
        // isFinishing rather than checking it once.
        waitUntil(edit::isFinishing);
        String image = Pref.getValue(edit, StringLabels.user_img, "");
        // The saved image URL must end with the user's id from the server store and a trailing 1;
        // the URL itself is the failure message.
        assertTrue(image, image.endsWith("/img/user/" + server.store().userIdOf(username) + "/1"));

        HashMap<String, String> login = new HashMap<>();
        login.put("username", username);
        login.put("password", "secret123");
        // A fresh login reads the profile back from the server instead of from local prefs.
        LoginResponseModel.DataBean.UserDetailBean stored = ApiClient.getClient().login(login).execute().body().getData().getUserDetail();
        // The fields are joined into one string, so a single failure shows every value that
        // differs.
        assertEquals("Mehmet Demir Harbiye 5 34 " + newPhone, stored.getFirst_name() + " " + stored.getLast_name()
                + " " + stored.getAddress() + " " + stored.getCity() + " " + stored.getContact_no());

        // Rebuilding HomeActivity with screenId set to the profile item opens the profile
        // directly, showing what a later visit would see.
        Intent profile = new Intent(edit, HomeActivity.class).putExtra("screenId", R.id.nav_menu2);
        Activity shown = Robolectric.buildActivity(HomeActivity.class, profile).setup().get();
        waitUntil(() -> shown.findViewById(R.id.txt_profile_user_contact) != null);
        assertEquals("Mehmet Demir", ((TextView) shown.findViewById(R.id.txt_profile_user_name)).getText().toString());
        assertEquals("İstanbul", ((TextView) shown.findViewById(R.id.txt_profile_user_location)).getText().toString());
        // The new number in the same grouping: 0 (544) 123 45 67 for the example n.
        assertEquals("0 (544) " + n.substring(2, 5) + " " + n.substring(5, 7) + " " + n.substring(7),
                ((TextView) shown.findViewById(R.id.txt_profile_user_contact)).getText().toString());
    }

    @Test
    public void cityListErrorShowsAlertAndUpdateAsksForACity() throws Exception {
        String n = phone().substring(2);
        registerLoader("nocity" + n, "secret123", "05" + n, "6");
        signIn("nocity" + n, "secret123", true);
        // The city-list call fails before the editor starts, so the editor shows the response
        // error and then has no city to send on update.
        server.fail("get_turkey_city_list");
        EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
        waitForAlert(edit.getString(R.string.response_error));
        edit.findViewById(R.id.btn_edit_profile_update).performClick();
        waitForAlert(edit.getString(R.string.please_select_city_first));
    }

    @Test
    public void cameraPhotoAfterPermissionGrantIsUploaded() throws Exception {
        String n = phone().substring(2);
        // registerLoader returns the new user's id, which the image path is checked against below.
        String id = registerLoader("cam" + n, "secret123", "05" + n, "6");
        signIn("cam" + n, "secret123", true);
        EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
        waitUntil(() -> ((Spinner) edit.findViewById(R.id.spin_edit_profile_city)).getAdapter() != null);

        edit.findViewById(R.id.img_edit_profile_camera).performClick();
        // The camera icon must request both the camera and storage permissions, in this order.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Granting in the shadow application and then delivering the result by hand stands in for
        // the system dialog; a grant for both permissions leads to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap thumb = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        // The camera returns its thumbnail in the data extra; its 12x8 size lets the uploaded
        // image be matched below.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", thumb));

        edit.findViewById(R.id.btn_edit_profile_update).performClick();
        waitForAlert("Profile updated");
        URL image = new URL(Pref.getValue(edit, StringLabels.user_img, ""));
        assertTrue(image.getPath().equals("/img/user/" + id + "/1"));
        // The uploaded image is fetched from the server and must keep the bitmap's 12x8 size.
        BufferedImage served = ImageIO.read(image);
        assertEquals(12 + "x" + 8, served.getWidth() + "x" + served.getHeight());
    }

    /** Taps the camera icon, chooses the gallery, and returns a small PNG as the gallery app would. */
    private static void pickGalleryImage(EditProfileActivity edit) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permissions up front lets the tap go straight to the chooser with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.img_edit_profile_camera).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        // A 24x16 PNG with one red pixel gives the editor real image bytes to decode.
        BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves these bytes for the picked URI, and the result intent carries
        // that URI as its data.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
