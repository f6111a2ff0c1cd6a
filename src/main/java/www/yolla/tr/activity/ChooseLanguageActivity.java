/*
 * Lets the user pick English or Turkish and then routes them into the app. onCreate draws the
 * window behind transparent system bars, shows the installed version name, and wires the two
 * language buttons. Each button marks itself as selected and calls selectLang. selectLang applies
 * the locale, records that a language was chosen, and opens either the home screen or the sign-in
 * options depending on the stored sign-in flag.
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import www.yolla.tr.R;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

public class ChooseLanguageActivity extends BaseActivity {

    private Button btnLangEnglish, btnLangTurkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        // Layout flags that let the content extend under the status bar need API 19, and setting
        // bar colours needs API 21, hence the nested version checks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                Drawable background = getResources().getDrawable(R.drawable.actionbar_back_ground);
                // Status and navigation bar colours only take effect when this flag asks the
                // window to draw the system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
                window.setNavigationBarColor(getResources().getColor(R.color.transparent));
                window.setBackgroundDrawable(background);
            }
        }

        TextView tvVersion = findViewById(R.id.txt_change_lang_vcode);
        btnLangEnglish = findViewById(R.id.btn_lang_eng);
        btnLangTurkey = findViewById(R.id.btn_lang_turkey);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int verCode = pInfo.versionCode;
            String verName = pInfo.versionName;

            // append keeps the label text from the layout and adds the version name after a space;
            // if the package lookup fails, the label is hidden instead.
            tvVersion.append(" " + verName);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setVisibility(View.GONE);
            e.printStackTrace();
        }

        /*
          OnClick event for change language to english
         */
        btnLangEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until selectLang dismisses it after starting the
                // next screen.
                progressDialog.show();
                btnLangEnglish.setTextColor(getResources().getColor(R.color.colorSelectedText));
                btnLangTurkey.setTextColor(getResources().getColor(R.color.colorBlack));
                selectLang("en");
            }
        });

        /*
         * OnClick event for change language to turkey
         */
        btnLangTurkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                btnLangTurkey.setTextColor(getResources().getColor(R.color.colorSelectedText));
                btnLangEnglish.setTextColor(getResources().getColor(R.color.colorBlack));
                selectLang("tr");
            }
        });
    }

    /**
     * Select language method to change language.
     */
    public void selectLang(String lang) {
        // The locale is set both as the JVM default and on the base context's resources, so
        // strings loaded later from this context use the chosen language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Records that a language has been picked, whichever one it was.
        Pref.setValueboolean(activity, StringLabels.isLangSelected, true);
        // The stored sign-in flag defaults to false, so a user with no saved session goes to the
        // sign-in options screen.
        if (Pref.getValueboolean(activity, StringLabels.is_signin, false)) {
            startActivity(new Intent(activity, HomeActivity.class));
            // finishAffinity clears this screen and everything under it, so Back from the next
            // screen does not return to language selection.
            finishAffinity();
            progressDialog.dismiss();
        } else {
            startActivity(new Intent(activity, SignInOptionMapActivity.class));
            finishAffinity();
            progressDialog.dismiss();
        }
    }
}
