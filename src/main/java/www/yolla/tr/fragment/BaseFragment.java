package www.yolla.tr.fragment;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import www.yolla.tr.R;

/**
 * Base for the home screen's fragments. Once attached, activity is the hosting activity and
 * progressDialog a "please wait" dialog on it; subclasses use both from onCreateView on.
 */
public class BaseFragment extends Fragment {

    public AppCompatActivity activity;
    public ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
    }
}
