/*
 * Builds the non-cancelable dialog that shows the home and away teams and the match time. The
 * dialog reads them from its fragment arguments and formats them with the application locale. The
 * OK button and a released back key both go through doDismiss, which stops the alarm sound and
 * dismisses the dialog. onDismiss then reports to the host activity, which must implement
 * IAlarmDialog because onAttach casts it.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.R;
import com.nortevel.aigo.worldcup2014.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmDialog extends DialogFragment {

    public static final String KEY_TEAM_HOME = "alarm_dialog.key.teamhome";
    public static final String KEY_TEAM_AWAY = "alarm_dialog.key.teamaway";
    public static final String KEY_TIME = "alarm_dialog.key.time";

    /**
     * Callback the host activity implements so that it learns when the alarm dialog has been
     * closed.
     */
    public interface IAlarmDialog {
        public void onAlarmDismiss();
    }

    IAlarmDialog mListener;

    private TextView txtTeam;
    private TextView txtTime;
    private Button btnOk;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement IAlarmDialog makes this cast throw ClassCastException
        // when the dialog attaches.
        mListener = (IAlarmDialog) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Holo_Light_Dialog);
        // With cancel turned off, neither an outside touch nor the default back handling closes
        // the dialog, so the key listener below handles back itself.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = super.onCreateDialog(saveInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // This acts on the key's non-down events, which is the release, so one back press
                // dismisses once rather than on both down and up. Returning false leaves the event
                // to the default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        doDismiss();
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_dialog, container, false);

        txtTeam = (TextView) view.findViewById(R.id.txt_team);
        txtTime = (TextView) view.findViewById(R.id.txt_time);
        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDismiss();
            }
        });

        // Without arguments the text views keep whatever the layout gives them.
        Bundle args = getArguments();
        if (args != null) {
            String teamHome = args.getString(KEY_TEAM_HOME);
            String teamAway = args.getString(KEY_TEAM_AWAY);
            // getLong returns 0 if the time is missing, so the epoch would be shown.
            long timeMilli = args.getLong(KEY_TIME);
            // Example: home "BRA" and away "CRO" give "BRA - CRO"; a missing team appears as
            // "null".
            String strTeam = new StringBuilder().append(teamHome).append(" - ")
                    .append(teamAway).toString();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    Constant.FULL_DATETIME_FORMAT_DISP, Utils.getApplicationLocale(getActivity()));
            String strTime = formatter.format(new Date(timeMilli));

            txtTeam.setText(strTeam);
            txtTime.setText(strTime);
        }

        return view;
    }

    /**
     * Stops the sound before dismissing; the dismissal then reaches onDismiss, and the activity's
     * handler stops the player again.
     */
    private void doDismiss() {
        AlarmMediaPlayer.stop();
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notifies the host before the framework's own dismiss handling runs.
        mListener.onAlarmDismiss();
        super.onDismiss(dialog);
    }

}
