/*
 * Base class for fragments that holds helpers they share. It declares callback interfaces for host
 * activities, but onAttach checks only OnExternalLinkClicked and fails at attach when the host
 * lacks it. The helpers confirm before opening an external URL, hide the keyboard, and fill a
 * membership card with a QR code of the member number. They also style the registration result
 * icon, report Volley errors by toast (signing out on 401), and set the title. Several helpers
 * cast their context to ShiftPlannerApplication or the host to MainActivity, so they need those
 * types.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.Member;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.VolleyErrorUtil;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.List;

public class BaseFragment extends Fragment implements VolleyHttpUtils.ErrorCallback {

    private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * Contracts for host activities. Apart from OnExternalLinkClicked, none is checked in this
	 * class.
	 */
	public interface ExternalLinkDialog {
		public void externalLinkDialog(String url);
	}

    public interface OnSettingsMenuSelectedListener {
        void OnSettingsMenuSelected(int resource);
    }

    public interface FragmentCallback {
        public void onTaskDone(List<CalendarItem> backgroundData);
    }

    public interface NotificationsListener {
        public void updateNotifications();
    }

    public interface CheckInClickedListener {
        public void showEventRegistrationFragment(Event event);
    }

    public interface OnExternalLinkClicked {
        public void externalBrowserIntent(String url);
    }

    public interface OnCalculatorClickedListener {
        public void showCalculationFragment(int id, boolean addToBackstack);
    }

    public interface CheckMemberDetails {
        public void checkMemberDetails(boolean refresh);
    }

    /**
     * Set in onAttach and used by the positive button of the URL confirmation dialog.
     */
    protected OnExternalLinkClicked mOnExternalLinkClicked;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reports this fragment to the host only when the host is a MainActivity. With any other host
	 * it does nothing.
	 */
	public void trackerLog(String data) {

		{
			FragmentActivity activity = getActivity();
			if(activity instanceof MainActivity) {
				((MainActivity)activity).trackFragment(this);
			}
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs at attach time. A host without the interface crashes here with a message
        // naming it, rather than later when a link is tapped.
        try {
            mOnExternalLinkClicked = (OnExternalLinkClicked) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnExternalLinkClicked");
        }
    }

    public void externalUrlDialog(final String thisUrl) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setTitle(getActivity().getString(R.string.confirm_open_url));

        alertDialogBuilder.setMessage(getActivity().getString(R.string.open_url_message));

        // Only OK passes the URL to the host to open. The neutral Cancel button just dismisses the
        // dialog.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mOnExternalLinkClicked.externalBrowserIntent(thisUrl);
            }
        });

        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });

        alertDialogBuilder.show();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView must be non-null, so call this only while the fragment's view exists.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void updateMembershipCardView(Context context, View view) {
        // context must be the ShiftPlannerApplication instance, or the cast throws.
        Member member = ((ShiftPlannerApplication) context).getMember();

        TextView memberNumberTv = (TextView) view.findViewById(R.id.member_number);
        TextView memberNameTv = (TextView) view.findViewById(R.id.member_name);
        TextView memberTypeTv = (TextView) view.findViewById(R.id.member_type);

        if(member != null) {
            memberNumberTv.setText(member.getMemberNumber());
            memberNameTv.setText(member.getMemberName());
            memberTypeTv.setText(member.getMemberType());
            createQRCode(context, view);
        } else {
            // With no member, the text and the QR image are blanked so a previous member's card
            // does not remain on screen.
            memberNumberTv.setText("");
            memberNameTv.setText("");
            memberTypeTv.setText("");
            ((ImageView)view.findViewById(R.id.qrcode)).setImageBitmap(null);
        }
    }

    public void createQRCode (Context context, final View rootView){
        Member member = ((ShiftPlannerApplication) context).getMember();

        // The QR image is set only when signed in and a member exists. Otherwise the image view is
        // left as it was.
        if(ShiftPlannerSharedPrefs.isSignedIn(context) && member != null) {
            String qrCodeData = member.getMemberNumber() ;

            // getDimension already gives pixels.
            int width = (int) getResources().getDimension(R.dimen.qr_code_size);
            int height = (int) getResources().getDimension(R.dimen.qr_code_size);

            Bitmap bitmap = null;
            try {
                Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//H = 30% damage

                QRCodeWriter writer = new QRCodeWriter();
                final BitMatrix bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, width, height, hintMap);
                // The bitmap is sized from the matrix itself rather than from the requested width
                // and height.
                int bmWidth = bitMatrix.getWidth();
                int bmHeight = bitMatrix.getHeight();
                int[] pixels = new int[bmWidth * bmHeight];
                for (int y = 0; y < bmHeight; y++) {
                    // Pixels are stored row by row. In a 200-wide matrix, the module at x=5, y=2
                    // goes to index 2*200+5=405.
                    int offset = y * bmWidth;
                    for (int x = 0; x < bmWidth; x++) {
                        pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
            } catch (Exception e) {
                // On failure bitmap stays null, so the image view below is cleared instead of
                // showing a partial code.
                e.printStackTrace();
            }
            ((ImageView)rootView.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
        }
    }

    /**
     * context must be the ShiftPlannerApplication instance for the typeface cast. INVISIBLE hides
     * the icon but keeps its space in the layout.
     */
    public static void setRegistrationResultIcon(Application context, View view, Spanned icon, boolean isRegistered, int colour) {
        TextView rri = (TextView) view.findViewById(R.id.registrationResultIcon);
        rri.setTypeface(((ShiftPlannerApplication) context).getShiftIconTypeFace());
        if(isRegistered) rri.setVisibility(View.VISIBLE);
        else rri.setVisibility(View.INVISIBLE);
        rri.setText(icon);
        rri.setTextColor(colour);
    }

    /**
     * The error is shown only while the fragment is added. A nonzero code shows the server's
     * message. Code 0 shows the no-internet text when offline, and the error's message when
     * online.
     */
    public void gotError(final VolleyErrorUtil error) {
        String message;
        Log.d("", "got Error " + error);
        if(isAdded()) {
            if (error.code != 0) {
                message = error.message;
                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, message);
                // A 401 while signed in signs the user out, then calls onResume directly so the
                // fragment can refresh for the signed-out state.
                if(error.code == 401) {
                    if(ShiftPlannerSharedPrefs.isSignedIn(getActivity())) {
                        ShiftPlannerSharedPrefs.signOut(getActivity());
                        onResume();
                    }
                }
            } else if (!ConnectivityUtils.isOnline(getActivity())) {
                message = getResources().getString(R.string.no_internet);
                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, message);
            } else {
                message = error.message;
                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, message);
            }
        } else {
            Log.e(TAG, "Got error but can't display toast - Fragment not attached");
        }
    }

    protected void showError(String error) {
        ToastUtils.displayToast(getContext(), ToastUtils.TOAST_BAD, error);

    }

    protected void setTitle(String title) {
        // The host activity must be a MainActivity, or the cast throws.
        MainActivity activity = (MainActivity) getActivity();
        activity.setTitle(title);
        activity.restoreActionBar();
    }

}
