/*
 * Builds and immediately shows a non-cancelable dialog where the user edits a file name and sends
 * an import or export either to a local file or to the drive target. The constructor fills one
 * IEType with the meter, the format, the export scope, the destination and the file name. It hands
 * that same object to the OnDFSelected listener when a choice is clicked. The name field starts as
 * the meter title, and the extension label is built from the format and, for exports, the spinner
 * choice. The drive choice first checks premium status, and the negative button reports cancel.
 */
package com.renravel.juicecounter.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.meter.IMeter;

public class DialogDriveFileChooser {
    /**
     * Assigned only at the end of the constructor from builder.show(); the click handlers dismiss
     * through it, which works because clicks arrive only after the dialog is shown.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    private final Context context;
    private final EditText filenameNoExt;
    private final TextView filenameExtension;
    /**
     * Meter title copied into the editable name field.
     */
    private String initialFilename;

    /**
     * Export scope suffixes placed before the format extension, e.g. a title Power with monthly
     * CSV gives Power.mon.csv.
     */
    private String extAll = ".all";
    private String extMon = ".mon";

    /**
     * Shared state: the format setup, spinner and click handlers all mutate this one instance, and
     * it is then passed to the listener, so the listener sees its final values.
     */
    private final IEType typeObject;
    private IMeter meter;

    /**
     * choosenType ACTION_IMPORT to ACTION_AUTOSYNC picks the title, and ACTION_EXPORT also shows
     * the all/monthly spinner. typeObject must be built before any getExtension call, because the
     * extension depends on it.
     */
    public DialogDriveFileChooser(final Context context, IMeter meter, boolean isCsv, boolean hideFilenameEntry, int choosenType, final OnDFSelected listener) {
        this.context = context;
        // The destination given here is overwritten by whichever choice the user clicks.
        this.typeObject = new IEType(IEType.DIST_DRIVE, 0, meter, isCsv);

        initialFilename = meter.getTitle();

        final View v = View.inflate(context, R.layout.dialog_choose_drive_file, null);

        RadioButton rButton = v.findViewById(R.id.radio_json);
        RadioButton rButtonCSV = v.findViewById(R.id.radio_csv);
        RadioGroup rGroup = v.findViewById(R.id.radiogroup);
        LinearLayout radioSpinner = v.findViewById(R.id.radio_spinner);
        filenameNoExt = v.findViewById(R.id.d_df_filename);
        filenameExtension = v.findViewById(R.id.d_df_ext);
        LinearLayout enterFilename = v.findViewById(R.id.d_df_enter_filename);
        LinearLayout chooseFileLayout = v.findViewById(R.id.d_choose_file);
        LinearLayout chooseDriveLayout = v.findViewById(R.id.d_choose_drive);
        Spinner exportSpinner = v.findViewById(R.id.d_df_spinner); // Export "all" "mon"
        LinearLayout exportSpinnerLL = v.findViewById(R.id.d_df_spinner_ll);


        // Only one radio button is ever visible and checked. A CSV request selects TYPE_CSV,
        // otherwise TYPE_JSON with ".bk" put before the extension.
        if(isCsv) {
            rButton.setVisibility(View.GONE);
            rButtonCSV.setVisibility(View.VISIBLE);
            rButtonCSV.setChecked(true);
            typeObject.setType(IEType.TYPE_CSV);
            filenameExtension.setText(getExtension());
        } else {
            rButtonCSV.setVisibility(View.GONE);
            rButton.setVisibility(View.VISIBLE);
            rButton.setChecked(true);
            typeObject.setType(IEType.TYPE_JSON);
            filenameExtension.setText(".bk" + getExtension());
        }

        filenameNoExt.setText(initialFilename);

        // Hiding the entry keeps the meter title in the field, so the length check and the final
        // name still use it.
        if(hideFilenameEntry) {
            enterFilename.setVisibility(View.GONE);
        }

        // Position 0 selects DATA_EXPORT_ALL with ".all", position 1 selects DATA_EXPORT_MONTHES
        // with ".mon". The whole extension text is replaced, so switching back and forth never
        // stacks suffixes.
        if(choosenType == IEType.ACTION_EXPORT) {
            exportSpinnerLL.setVisibility(View.VISIBLE);
            exportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if(i == 0) {
                        typeObject.setDataExportFormat(IEType.DATA_EXPORT_ALL);
                        // For JSON exports this replaces the ".bk" label set above, e.g.
                        // ".bk.json" becomes ".all.json".
                        filenameExtension.setText(extAll + getExtension());
                    }
                    if(i == 1) {
                        typeObject.setDataExportFormat(IEType.DATA_EXPORT_MONTHES);
                        filenameExtension.setText(extMon + getExtension());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        chooseFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length includes the extension, e.g. ".csv" is 4 characters, so a 2-character
                // name reaches 6. ".bk.json" alone is 8, so any name passes for JSON.
                if(getFullFilename() == null || getFullFilename().length() < 6) {
                    BeautifulToast.yellowToast(context, R.string.error_file_too_short);
                    return;
                }

                // DIST_FILE marks a local file. The listener runs before the dialog closes.
                typeObject.setDist(IEType.DIST_FILE);
                typeObject.setFilename(getFullFilename());
                listener.file(typeObject);
                dialog.dismiss();
            }
        });

        chooseDriveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getFullFilename() == null || getFullFilename().length() < 6) {
                    BeautifulToast.yellowToast(context, R.string.error_file_too_short);
                    return;
                }
                // Drive output is premium-only. A non-premium user gets the premium dialog, and
                // this dialog closes with no listener call, so neither drive nor cancel is
                // reported.
                if(Global.notPremium(context)) {
                    DialogPremium.show(context);
                    dialog.dismiss();
                    return;
                }

                typeObject.setFilename(getFullFilename());
                // DIST_DRIVE marks Drive.
                typeObject.setDist(IEType.DIST_DRIVE);
                listener.drive(typeObject);
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        // Only the four ACTION_ values set a title; other values leave the dialog untitled.
        if(choosenType == IEType.ACTION_IMPORT) {
            builder.setTitle(R.string.dialog_title_import_data);
        }

        if(choosenType == IEType.ACTION_EXPORT) {
            builder.setTitle(R.string.dialog_title_export_data);
        }

        if(choosenType == IEType.ACTION_BACKUP) {
            builder.setTitle(R.string.dialog_title_export_backup);
        }

        if(choosenType == IEType.ACTION_AUTOSYNC) {
            builder.setTitle(R.string.dialog_title_export_autosync);
        }

        builder.setView(v);
        // Back presses and outside taps do nothing, so the outcome is reported only through file,
        // drive or the cancel button, or not at all on the premium path.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes the dialog before telling the listener.
                dialogInterface.dismiss();
                listener.cancel();
            }
        });

        // show() builds and displays the dialog; the returned instance is kept for the click
        // handlers to dismiss.
        this.dialog = builder.show();
    }

    /**
     * Reads typeObject's format, so it gives the right answer only after setType has run in the
     * constructor.
     */
    private String getExtension() {
        if(typeObject.isJsonNotCsv()) {
            return ".json";
        } else {
            return ".csv";
        }
    }

    private String getFullFilename() {
        return filenameNoExt.getText().toString() + filenameExtension.getText().toString();
    }

    /**
     * Shows the too-short toast when the full name, extension included, is under 10 characters; it
     * returns nothing, so no caller can branch on the result.
     */
    private void validateFilename() {
        if(getFullFilename() == null || getFullFilename().length() < 10) {
            BeautifulToast.yellowToast(context, R.string.error_file_too_short);
        }
    }

    /**
     * Receives the dialog outcome: file and drive get the filled IEType, and cancel comes from the
     * negative button.
     */
    public interface OnDFSelected {
        void file(final IEType ie);
        void drive(final IEType ie);
        void cancel();
    }

}
