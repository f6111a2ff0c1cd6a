/*
 * Hosts the signed-in main screen: a toolbar, a navigation drawer, and a container into which one
 * fragment at a time is swapped. initView binds the views and calls setDrawer, which assigns
 * navigationView and hides the half of the menu that does not match the stored user type. Only
 * then does it open the first screen, because displayItem relies on navigationView. Every drawer
 * tap and the initial screen go through displayItem, and the sign-out entries lead to
 * callLogoutApi, which clears the signed-in flag and restarts at SignInOptionMapActivity. onResume
 * refreshes the drawer header's picture and name from Pref each time the screen returns.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.fragment.BaseFragment;
import www.yolla.tr.fragment.ContactUsFragment;
import www.yolla.tr.fragment.FragmentAdListing;
import www.yolla.tr.fragment.FragmentHomeMap;
import www.yolla.tr.fragment.FragmentProfile;
import www.yolla.tr.fragment.VehiclesFragment;
import www.yolla.tr.responseModel.LogoutResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class HomeActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    public NavigationView navigationView;
    private ImageView toggle, ivProfPic;
    private FrameLayout container;
    private View privacyPolicy;
    private Toolbar toolbar;
    private ActionBar ab;
    private TextView tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findviewbyToolbar(getString(R.string.title_map));
        initView();
    }

    private void initView() {
        toggle = findViewById(R.id.img_toolbar_left_button);
        toggle.setVisibility(View.VISIBLE);
        toggle.setImageResource(R.mipmap.ic_menu);
        drawerLayout = findViewById(R.id.drawer);
        container = findViewById(R.id.container);
        privacyPolicy = findViewById(R.id.privacy_policy);
        // The privacy policy link opens its own activity and leaves the drawer and the current
        // fragment as they are.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, PrivacyPolicyActivity.class));
            }
        });

        // setDrawer must come before any displayItem call, because displayItem dereferences
        // navigationView, which is assigned only inside setDrawer.
        setDrawer();
        // The caller may pick the first screen with the int extra "screenId"; when it is absent
        // the default is nav_menu1, the map.
        int fragmentId = R.id.nav_menu1;
        if (getIntent() != null)
            fragmentId = getIntent().getIntExtra("screenId", R.id.nav_menu1);

        // Only nav_menu1, nav_menu2 and nav_menu5 are honoured here. Any other id, for example
        // nav_menu8, falls to default and opens the map.
        switch (fragmentId) {
            case R.id.nav_menu1:
                displayItem(R.id.nav_menu1);
                break;
            case R.id.nav_menu2:
                displayItem(R.id.nav_menu2);
                break;

            case R.id.nav_menu5:
                displayItem(R.id.nav_menu5);
                break;
            default:
                displayItem(R.id.nav_menu1);
                break;
        }

    }


    private void setDrawer() {

        // The toggle checks the drawer at GravityCompat.START, then opens or closes navigationView
        // itself, which is that same drawer.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });

        navigationView = findViewById(R.id.navigation_view);
        // A null tint list shows the menu icons in their own colours instead of one uniform tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning true marks the tapped item as selected; displayItem also sets the
                // checked item explicitly, so both paths agree.
                displayItem(menuItem.getItemId());
                return true;
            }
        });
        // Header view 0 is the only header used; its name and picture views are kept in fields for
        // onResume to fill.
        tvUserName = navigationView.getHeaderView(0).findViewById(R.id.textViewUserName);
        ivProfPic = navigationView.getHeaderView(0).findViewById(R.id.img_edit_profile_usr_img);
        // This must run after navigationView is assigned above, since it hides items on that
        // view's menu.
        setDrawerByUserType(navigationView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so a picture or name changed on another screen, such as the
        // profile fragment, shows when the user comes back. The stored image URL is loaded
        // circle-cropped, with the placeholder shown while it loads.
        String img = Pref.getValue(activity, StringLabels.user_img, "");
        Glide.with(activity)
                .load(img)
                .apply(new RequestOptions().placeholder(R.mipmap.ic_profile_placeholder).circleCrop())
                .into(ivProfPic);
        // When first_name is empty, the contact person name is shown. Otherwise the first and last
        // names are joined with one space, so a first name "Ada" with an empty last name gives
        // "Ada " with a trailing space.
        if(TextUtils.isEmpty(Pref.getValue(activity, StringLabels.first_name,""))) {
            String  Fullname = Pref.getValue(activity, StringLabels.contact_person_name,"");
            tvUserName.setText(Fullname);
        }
        else {
            String Fullname = Pref.getValue(activity, StringLabels.first_name,"") + " " + Pref.getValue(activity, StringLabels.last_name,"");
            tvUserName.setText(Fullname);
        }

    }

    /**
     * The menu is split by position: loaders keep items 0–4 and hide 5–9, and providers do the
     * opposite. An unset user_type_is_loader defaults to true, which selects the loader half.
     * Because items are found by index, not id, reordering the menu resource changes which entries
     * each type sees.
     */
    private void setDrawerByUserType(NavigationView navigationView) {
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            navigationView.getMenu().getItem(5).setVisible(false);
            navigationView.getMenu().getItem(6).setVisible(false);
            navigationView.getMenu().getItem(7).setVisible(false);
            navigationView.getMenu().getItem(8).setVisible(false);
            navigationView.getMenu().getItem(9).setVisible(false);
        } else {
            navigationView.getMenu().getItem(0).setVisible(false);
            navigationView.getMenu().getItem(1).setVisible(false);
            navigationView.getMenu().getItem(2).setVisible(false);
            navigationView.getMenu().getItem(3).setVisible(false);
            navigationView.getMenu().getItem(4).setVisible(false);

        }
    }

    /**
     * itemId is a menu item id. Several ids open the same screen, such as map, profile or contact.
     * Sign-out ids only show a confirm dialog and leave the current fragment in place. The drawer
     * is closed in every case.
     */
    public void displayItem(int itemId) {
        BaseFragment fragment = null;
        // The item is marked checked before the switch, for every id including the sign-out ones.
        navigationView.setCheckedItem(itemId);
        switch (itemId) {
            case R.id.nav_menu1:
                // Each screen case retitles the shared toolbar text view before creating its
                // fragment. Ids come in pairs, one per user type: nav_menu1 and nav_menu4 both
                // give the map, and nav_menu2 and nav_menu5 both give the profile.
                TextView map1 = findViewById(R.id.txt_toolbar_name);
                map1.setText(getString(R.string.title_map));
                fragment = FragmentHomeMap.newInstance("", "");
                break;

            case R.id.nav_menu6:
                TextView adlist = findViewById(R.id.txt_toolbar_name);
                adlist.setText(getString(R.string.title_adlisting));
                fragment = FragmentAdListing.newInstance("", "");
                break;

            case R.id.nav_menu5:
                TextView profile1 = findViewById(R.id.txt_toolbar_name);
                profile1.setText(getString(R.string.title_profile));
                fragment = FragmentProfile.newInstance("", "");
                break;

            case R.id.nav_menu7:
                // Logout starts only after the user confirms. fragment stays null here, so no
                // transaction runs and the current screen stays visible behind the dialog.
                AlertUtils.showConfirmAlert(activity, getString(R.string.signout), getString(R.string.signout_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogoutApi();
                    }
                });
                break;

            case R.id.nav_menu2:
                TextView profile = findViewById(R.id.txt_toolbar_name);
                profile.setText(getString(R.string.title_profile));
                fragment = FragmentProfile.newInstance("", "");
                break;

            case R.id.nav_menu3:
                AlertUtils.showConfirmAlert(activity, getString(R.string.signout), getString(R.string.signout_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogoutApi();
                    }
                });
                break;

            case R.id.nav_menu4:
                TextView map = findViewById(R.id.txt_toolbar_name);
                map.setText(getString(R.string.title_map));
                fragment = FragmentHomeMap.newInstance("", "");
                break;

            case R.id.nav_menu8:
                TextView vehicle = findViewById(R.id.txt_toolbar_name);
                vehicle.setText(getString(R.string.title_vehicle));
                fragment = VehiclesFragment.newInstance("", "");
                break;

            case R.id.nav_menu_contact_1: {
                TextView contactUs = findViewById(R.id.txt_toolbar_name);
                contactUs.setText(getString(R.string.contact_us));
                fragment = ContactUsFragment.newInstance("", "");
                break;
            }
            case R.id.nav_menu_contact_2: {
                TextView contactUs = findViewById(R.id.txt_toolbar_name);
                contactUs.setText(getString(R.string.contact_us));
                fragment = ContactUsFragment.newInstance("", "");
                break;
            }
            // Unknown ids leave fragment null, so nothing is replaced.
            default:
                break;

        }
        if (fragment != null) {
            // replace removes whatever fragment is in container_home and adds the new one with
            // slide animations; commit schedules the change instead of applying it at once.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.replace(R.id.container_home, fragment);
            ft.commit();
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button toggles the drawer the same way the custom toggle icon
        // does; all other items go to the default handler.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callLogoutApi() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));

        // The logout call is authorised with the stored user token, sent with the "Bearer "
        // prefix.
        ApiClient.getClient().logout("Bearer " + Pref.getValue(activity, StringLabels.user_token, ""))
                .enqueue(new Callback<LogoutResponseModel>() {
                    @Override
                    public void onResponse(Call<LogoutResponseModel> call, Response<LogoutResponseModel> response) {
                        progressDialog.dismiss();
                        // Error responses (non-2xx) have no parsed body
                        if (response.body() == null) {
                            AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                            return;
                        }
                        // A body status of "401" is handled like "200", so the local session ends
                        // even when the server rejects the token; any other status shows the
                        // server's message and keeps the user signed in.
                        if (response.body().getStatus().equals("200") || response.body().getStatus().equals("401")) {
                            // is_signin is set to false, then the sign-in option screen starts and
                            // finishAffinity closes this activity and the ones below it in its
                            // task, so Back cannot return to the signed-in screens.
                            Pref.setValueboolean(activity, StringLabels.is_signin, false);
                            startActivity(new Intent(activity, SignInOptionMapActivity.class));
                            finishAffinity();
                        } else {
                            AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<LogoutResponseModel> call, Throwable t) {
                        // A network failure keeps the user signed in and shows a generic error, so
                        // sign-out can be retried from the drawer.
                        progressDialog.dismiss();
                        AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    }
                });
    }

}
