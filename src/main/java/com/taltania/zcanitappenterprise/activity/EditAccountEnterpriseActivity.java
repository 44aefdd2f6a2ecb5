/*
 * Lets a signed-in user edit an enterprise profile and send it to the presenter. The profile
 * covers name, RFC, profile type, regimen, address, phone, invoice serial and number, account
 * image, and certificate and key files. onCreate takes the UserEnterprise from the launching
 * intent and registers this activity as the TextWatcher of most fields, so any edit calls
 * dataChanged. That shows the save item and arms the discard prompt. Zip codes are checked against
 * a set read from a raw JSON resource, and a valid code asks the presenter for neighborhoods,
 * which come back through the fill callbacks. Saving validates, copies the form into the shared
 * enterprise with buildEnterprise, and closeActivity returns it.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.yalantis.ucrop.UCrop;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.RegimenSAT;
import com.taltania.zcanitappenterprise.model.State;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditAccountEnterprisePresenter;
import com.taltania.zcanitappenterprise.presenter.EditAccountEnterprisePresenterImpl;
import com.taltania.zcanitappenterprise.utils.CSDUtils;
import com.taltania.zcanitappenterprise.utils.EnterpriseUtils;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.ImageUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;
import com.taltania.zcanitappenterprise.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements EditAccountEnterpriseView so the presenter can call back into the screen. It also
 * implements TextWatcher, so this one instance listens to every watched text field.
 */
public class EditAccountEnterpriseActivity extends AppCompatActivity implements EditAccountEnterpriseView, TextWatcher {
    /**
     * Result extra keys filled by closeActivity: the edited enterprise goes under this key, and
     * the new image path goes under IMAGE_RESULT_KEY.
     */
    public static final String ACCOUNT_ENTERPRISE_RESULT_KEY =
            "ACCOUNT_ENTERPRISE_RESULT";
    public static final String IMAGE_RESULT_KEY = "IMAGE_RESULT";
    /**
     * Extra sent to RegimenSATActivity carrying "F" or "M", taken from profileTypeValue.
     */
    public static final String PROFILE_TYPE_INTENT_EXTRA = "profileType";

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so they must
     * differ from each other and from UCrop.REQUEST_CROP, which it also matches.
     */
    private static final int SELECT_REGIMEN_REQ_CODE = 6;
    private static final int GALLERY_REQ_CODE = 1;
    private static final int UPLOAD_CSD_REQ_CODE = 7;
    private static final int REMOVE_IMAGE_REQ_CODE = 3;
    private static final int CAMERA_REQ_CODE = 2;
    /**
     * Permission request codes. Each one tells onRequestPermissionsResult which action to resume
     * once access is granted.
     */
    private static final int CAMERA_PERMISSION_REQ_CODE = 100;
    private static final int READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE = 101;
    private static final int CERT_FILE_PICKER_REQ_CODE = 4;
    private static final int KEY_FILE_PICKER_REQ_CODE = 5;
    private static final int READ_EXTERNAL_STORAGE_CERT_REQ_CODE = 102;
    private static final int READ_EXTERNAL_STORAGE_KEY_REQ_CODE = 103;
    /**
     * Compared with String.equals including the dot, so the match is case-sensitive: "a.cer"
     * passes but "a.CER" is rejected.
     */
    private static final String CERT_FILE_EXT = ".cer";
    private static final String KEY_FILE_EXT = ".key";

    /**
     * Created in onCreate with this activity as its view; all loading and updating goes through
     * it.
     */
    private EditAccountEnterprisePresenter editAccountEnterprisePresenter;

    /**
     * Anchor for the network-error Snackbar.
     */
    private CoordinatorLayout coordinatorLayout;

    //fields
    private ImageView imageViewAccount;
    private TextInputEditText
            editTextProfileName,
            editTextRFC,
            editTextRegimen,
            editTextCertFile,
            editTextKeyFile,
            editTextPhone,
            editTextNumIn,
            editTextNumOut,
            editTextStreet,
            editTextCountry,
            editTextState,
            editTextMun,
            editTextSerialName,
            editTextCurrentInvoiceNumber;
    /**
     * Neighborhood suggestions; its adapter is replaced on every fillNeighborhoodAutocomplete
     * call.
     */
    private AutoCompleteTextView editTextNeighbor;
    private AutoCompleteTextView editTextZipCode;
    /**
     * The item's adapter position is stored in profileTypeValue, not read back from the spinner's
     * text.
     */
    private BetterSpinner spinnerProfileType;

    /**
     * Zip code last accepted or loaded from the saved enterprise; it is the value passed to the
     * presenter's neighborhood lookup.
     */
    private String newZipCode;
    /**
     * Maps neighborhood name to id from the latest presenter load. It stays null until the first
     * load, and a duplicate name keeps the last id put. validateFieldsToSave and buildEnterprise
     * look up the neighbor field's exact text here.
     */
    private HashMap<String, Integer> neighborsHashMap;

    /**
     * The object being edited, changed in place. The fill callbacks set its country, state and
     * municipality, buildEnterprise writes the form into it, and closeActivity returns it.
     */
    private Enterprise enterprise;
    /**
     * Source of the serial name and current invoice number shown in the form.
     */
    private UserEnterprise userEnterprise;
    /**
     * Must be true to save. It is set true by a valid zip submission or a successful neighborhood
     * load, and false by an invalid submission.
     */
    private boolean zipCodeSelected = false;
    /**
     * Bitmap decoded from the cropped image; null until one is chosen, and null again after
     * removal.
     */
    private Bitmap imageAccountBitmap;
    /**
     * Valid zip codes for the membership test in zipCodeSubmitted; left null if
     * fillZipCodeAutocomplete fails.
     */
    private HashSet<String> zipCodesHashSet;

    /**
     * -1 means no type chosen. Otherwise it holds the spinner position: 0 maps to "F", and any
     * other value maps to "M".
     */
    private int profileTypeValue = -1;

    private CardView cardViewCSD;

    /**
     * Raw bytes of the picked files. buildEnterprise copies them only when certFileChanged or
     * keyFileChanged is set.
     */
    private byte[] certFileBytes, keyFileBytes;

    /**
     * Intent picked in the image dialog, kept so onRequestPermissionsResult can launch it after a
     * grant.
     */
    private Intent dialogImageIntent;

    private Button btnUploadCSD;

    private LinearLayout layoutAddress, linearLayoutRegimen;

    /**
     * Together with prevZipCode, stops the blur handler from submitting a zip code that was
     * already submitted or did not change during the current focus.
     */
    private boolean wasZipCodeSubmitted;
    private String prevZipCode;

    /**
     * Becomes true on the first user edit and is never reset here; onBackPressed uses it to decide
     * whether to ask before leaving.
     */
    private boolean wasDataChanged = false;

    /**
     * Path of the cropped image returned under IMAGE_RESULT_KEY; null when no new image was
     * cropped.
     */
    private String imageAccountEnterprisePath;

    /**
     * Set when RemoveImageActivity returns OK; buildEnterprise copies it into the enterprise.
     */
    private boolean deleteImageEnterprise = false;

    /**
     * Null means no regimen chosen, which blocks saving. Changing the profile type clears it.
     */
    private RegimenSAT regimenSAT;

    /**
     * Both are null until onCreateOptionsMenu runs, which is why dataChanged and the upload-CSD
     * result check them first.
     */
    private MenuItem saveMenuItem, changeCertPassMenuItem;

    /**
     * True only after a file of that kind was picked and read in this session.
     */
    private boolean certFileChanged, keyFileChanged;

    private ProgressDialog progressDialog;

    /**
     * While true, onTextChanged ignores every change, not just one. It is raised around
     * programmatic setText calls so filling the form is not counted as an edit.
     */
    private boolean ignoreNextTextChange = false;

    //change password
    private TextInputEditText
            editTextCurrentPassword,
            editTextNewPassword,
            editTextConfirmNewPassword,
            editTextNewCertPassword,
            editTextConfirmNewCertPassword;

    /**
     * Kept in fields so closeChangePasswordDialog and closeChangeCertPasswordDialog can dismiss
     * them from outside their click handlers.
     */
    private AlertDialog changePasswordDialog;
    private AlertDialog changeCertPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no views or presenter are built when no session is
        // open.
        if (!SessionUtils.isSessionOpened(this)) {
            startLoginActivity();
            finish();
            return;
        }
        setContentView(R.layout.activity_account_enterprise_edit);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        cardViewCSD = findViewById(R.id.cardViewCSD);

        editAccountEnterprisePresenter = new EditAccountEnterprisePresenterImpl(this);

        // Requires the launching intent to carry a UserEnterprise under "UserEnterprise". Its
        // enterprise is read at once, so a missing extra throws NullPointerException here.
        userEnterprise = (UserEnterprise) getIntent().getSerializableExtra("UserEnterprise");
        enterprise = userEnterprise.getEnterprise();

        // Not cancellable, so the user cannot dismiss it while an update runs; only hideProgress
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        imageViewAccount = findViewById(R.id.imageViewAccount);
        layoutAddress = findViewById(R.id.layoutAddress);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // *************************** FIELDS *****************************

        //zipcode autocomplete

        editTextZipCode = findViewById(R.id.editTextZipCode);

        // Suggestions appear after the first typed character.
        editTextZipCode.setThreshold(1);
        // The zip field shares the activity's TextWatcher, so typing in it marks the form as
        // changed.
        editTextZipCode.addTextChangedListener(this);

        editTextCountry = findViewById(R.id.editTextCountry);
        editTextState = findViewById(R.id.editTextState);
        editTextMun = findViewById(R.id.editTextMun);

        //neighborhood autocomplete

        editTextNeighbor = findViewById(R.id.editTextNeighbor);

        editTextNeighbor.setThreshold(1);
        editTextNeighbor.addTextChangedListener(this);

        editTextProfileName = findViewById(R.id.editTextProfileName);
        editTextProfileName.addTextChangedListener(this);

        editTextRFC = findViewById(R.id.editTextRfc);
        editTextRFC.addTextChangedListener(this);

        spinnerProfileType = findViewById(R.id.spinnerProfileType);
        spinnerProfileType.addTextChangedListener(this);

        linearLayoutRegimen = findViewById(R.id.linearLayoutRegimen);

        // Hidden until a profile type is known, because the regimen list passed to
        // RegimenSATActivity depends on that type.
        linearLayoutRegimen.setVisibility(View.GONE);

        // Not registered with the watcher; when a regimen comes back, onActivityResult calls
        // dataChanged itself.
        editTextRegimen = findViewById(R.id.editTextRegimen);

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPhone.addTextChangedListener(this);

        editTextNumIn = findViewById(R.id.editTextNumIn);
        editTextNumIn.addTextChangedListener(this);

        editTextNumOut = findViewById(R.id.editTextNumOut);
        editTextNumOut.addTextChangedListener(this);

        editTextStreet = findViewById(R.id.editTextStreet);
        editTextStreet.addTextChangedListener(this);

        editTextSerialName = findViewById(R.id.editTextSerialName);
        editTextSerialName.addTextChangedListener(this);

        editTextCurrentInvoiceNumber = findViewById(R.id.editTextCurrentInvoiceNumber);
        editTextCurrentInvoiceNumber.addTextChangedListener(this);

        //regimen
        Button btnRegimen = findViewById(R.id.btnRegimen);
        btnRegimen.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(getContext(), RegimenSATActivity.class);
                        // Position 0 sends "F" and any other value sends "M". The button sits in
                        // the regimen row, which stays hidden while the value is -1.
                        if (profileTypeValue == 0) {
                            intent2.putExtra(PROFILE_TYPE_INTENT_EXTRA, "F");
                        } else {
                            intent2.putExtra(PROFILE_TYPE_INTENT_EXTRA, "M");
                        }
                        startActivityForResult(intent2, SELECT_REGIMEN_REQ_CODE);
                    }
                });

        //profile types
        String[] types = getResources().getStringArray(R.array.profile_types_array);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, types);
        spinnerProfileType.setAdapter(arrayAdapter);
        spinnerProfileType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the click to the spinner's own handler so it still shows the chosen
                // text, since setting this listener takes the click from it.
                spinnerProfileType.onItemClick(parent, view, position, id);
                // Only a real change drops the old regimen. Going from 0 to 1 clears the regimen
                // and its field, while picking 1 again when it is already 1 keeps it.
                if (profileTypeValue != position) {
                    regimenSAT = null;
                    editTextRegimen.setText("");
                }
                profileTypeValue = position;

                linearLayoutRegimen.setVisibility(View.VISIBLE);

                FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_person_type", null);
            }
        });

        //zipcode item click events
        editTextZipCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the zip code strings given to the adapter in fillZipCodeAutocomplete.
                String zipcodeSelected = (String) parent.getItemAtPosition(position);

                zipCodeSubmitted(zipcodeSelected);

            }
        });

        editTextZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down of Enter, so one press submits once. Returning false lets
                // the key continue to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    editTextZipCode.dismissDropDown();
                    zipCodeSubmitted(String.valueOf(editTextZipCode.getText()));

                }
                return false;
            }
        });

        editTextZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Records the text at focus gain and resets the submitted flag; this also makes
                // sure prevZipCode is set before the blur branch reads it.
                if (hasFocus) {
                    wasZipCodeSubmitted = false;
                    prevZipCode = editTextZipCode.getText().toString();
                }

                if (!hasFocus) {
                    // On blur it submits only if nothing was submitted during this focus and the
                    // text changed. For example, focusing on "01000", typing "01010" and leaving
                    // submits once. Picking from the dropdown first has already set
                    // wasZipCodeSubmitted, so there is no second submit.
                    if (!wasZipCodeSubmitted &&
                            !prevZipCode.equals(editTextZipCode.getText().toString())) {
                        editTextZipCode.dismissDropDown();
                        zipCodeSubmitted(editTextZipCode.getText().toString());
                    }
                }
            }
        });

        // The four blur listeners only log an analytics event, and only when the field is not
        // empty.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //code to do when this EditText loses focus
                    if (!editTextPhone.getText().toString().isEmpty()) {
                        FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_phone", null);
                    }
                }
            }
        });

        editTextNeighbor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //code to do when this EditText loses focus
                    if (!editTextNeighbor.getText().toString().isEmpty()) {
                        FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_neighbor", null);
                    }
                }
            }
        });

        editTextStreet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //code to do when this EditText loses focus
                    if (!editTextStreet.getText().toString().isEmpty()) {
                        FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_street", null);
                    }
                }
            }
        });

        editTextNumOut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //code to do when this EditText loses focus
                    if (!editTextNumOut.getText().toString().isEmpty()) {
                        FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_num_out", null);
                    }
                }
            }
        });

        // A failure is only printed, which leaves the zip adapter and zipCodesHashSet unset.
        try {
            fillZipCodeAutocomplete();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        editTextCertFile = findViewById(R.id.editTextCertFile);
        editTextKeyFile = findViewById(R.id.editTextKeyFile);

        Button btnLoadCertFile = findViewById(R.id.btnLoadCertFile);
        btnLoadCertFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, the check requests it and returns false. The
                // picker is then launched from onRequestPermissionsResult under
                // READ_EXTERNAL_STORAGE_CERT_REQ_CODE.
                if (checkReadExternalStoragePermission(READ_EXTERNAL_STORAGE_CERT_REQ_CODE)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any MIME type may be picked; the extension and content are checked later in
                    // onActivityResult.
                    intent.setType("*/*");
                    Intent intent2 = Intent.createChooser(intent, getResources().getString(R.string.select_cert_file_title));
                    startActivityForResult(intent2, CERT_FILE_PICKER_REQ_CODE);
                }
            }
        });

        Button btnLoadKeyFile = findViewById(R.id.btnLoadKeyFile);
        btnLoadKeyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkReadExternalStoragePermission(READ_EXTERNAL_STORAGE_KEY_REQ_CODE)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    Intent intent2 = Intent.createChooser(intent, getResources().getString(R.string.select_key_file_title));
                    startActivityForResult(intent2, KEY_FILE_PICKER_REQ_CODE);
                }
            }
        });

        btnUploadCSD = findViewById(R.id.btnUploadCSD);
        btnUploadCSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUploadCSDActivity();
            }
        });

        FloatingActionButton fabImageAccount = findViewById(R.id.fabImageAccount);
        fabImageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });

        // Exactly one of the two is shown: the upload button when no CSD is uploaded, the file
        // card otherwise.
        if (EnterpriseUtils.isCSDUploaded(enterprise)) {
            btnUploadCSD.setVisibility(View.GONE);
        } else {
            cardViewCSD.setVisibility(View.GONE);
        }

        // With no stored zip code, the address block stays hidden until
        // onLoadNeighborhoodAutocompleteSuccess shows it. Otherwise neighborhoods are loaded for
        // the stored code, so the current neighborhood can pass save validation.
        if (enterprise.getNeighborhood() == null ||
                enterprise.getNeighborhood().getZipCode() == null ||
                enterprise.getNeighborhood().getZipCode().isEmpty()) {
            layoutAddress.setVisibility(View.GONE);
        } else {
            newZipCode = enterprise.getNeighborhood().getZipCode();
            editAccountEnterprisePresenter.loadNeighborhoodsByZipCodeAutocomplete(newZipCode);
        }

        // These fields are filled only by the pickers, so taps on them are disabled.
        ViewUtils.disableViewClickEvent(
                editTextRegimen, editTextCertFile, editTextKeyFile);

        //fill views
        fillViewWithEnterprise(enterprise);

        FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_section_open", null);

    }

    /**
     * Reads a raw resource holding a JSON array and fills both the zip code set and the
     * autocomplete adapter from it.
     */
    private void fillZipCodeAutocomplete() throws IOException, JSONException {
        //read the json file with the zip codes
        InputStream is = getResources().openRawResource(R.raw.zip_codes);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        // Decodes the stream as UTF-8 and copies it in 1024-char chunks until read returns -1.
        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        is.close();
        String jsonString = writer.toString();

        //the string to json array
        JSONArray zipCodesJArray = new JSONArray(jsonString);

        //json array to a list
        List<String> zipCodesList = new ArrayList<String>();
        for (int i = 0; i < zipCodesJArray.length(); i++) {
            // JSONArray.getString also turns non-string elements such as numbers into their string
            // form.
            zipCodesList.add(zipCodesJArray.getString(i));
        }

        String[] zipCodesArray = zipCodesList.toArray(new String[0]);
        // Duplicates collapse in the set but stay in the adapter array, so the dropdown can list
        // one code twice.
        zipCodesHashSet = new HashSet<>(Arrays.asList(zipCodesArray));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, zipCodesArray);
        editTextZipCode.setAdapter(adapter);

    }

    /**
     * Accepts only an exact member of the loaded set, so a value with surrounding spaces is
     * rejected.
     */
    private void zipCodeSubmitted(String newZipCode) {

        if (zipCodesHashSet.contains(newZipCode)) {

            FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_zip_code_submitted", null);

            zipCodeSelected = true;
            this.newZipCode = newZipCode;
            // Neighborhood results come back through fillNeighborhoodAutocomplete and the success
            // or error callbacks.
            editAccountEnterprisePresenter.loadNeighborhoodsByZipCodeAutocomplete(this.newZipCode);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editTextZipCode.getWindowToken(), 0);
            }

            // Stops the focus-loss handler from submitting the same value again.
            wasZipCodeSubmitted = true;
        } else {

            FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_zip_code_not_found", null);

            showErrorMsg(R.string.invalid_zipcode);
            // An invalid code leaves newZipCode and neighborsHashMap as they were; saving is
            // blocked until a valid code is accepted.
            zipCodeSelected = false;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_enterprise_edit, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Stays hidden until dataChanged reveals it.
        saveMenuItem.setVisible(false);
        changeCertPassMenuItem = menu.findItem(R.id.action_change_cert_password);

        // Shown only when a CSD exists; the upload-CSD result branch shows it later.
        if (!EnterpriseUtils.isCSDUploaded(enterprise)) changeCertPassMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_change_cert_password: {
                // The positive button gets no listener here and is rewired in onShow. A builder
                // listener would close the dialog on every click, whereas this way a validation
                // failure keeps it open. closeChangeCertPasswordDialog closes it after success.
                changeCertPasswordDialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.change_cert_password_title)
                                .setPositiveButton(R.string.dialog_accept_button, null)
                                .setNegativeButton(R.string.dialog_cancel_button, null).create();

                View changePasswordView = getLayoutInflater().inflate(R.layout.change_cert_password, null);

                changeCertPasswordDialog.setView(changePasswordView);

                editTextNewCertPassword = changePasswordView.findViewById(R.id.newCertPassword);
                editTextConfirmNewCertPassword = changePasswordView.findViewById(R.id.confirmNewCertPassword);

                // Long press is disabled on the confirmation field, which removes its paste menu.
                editTextConfirmNewCertPassword.setLongClickable(false);

                changeCertPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        changeCertPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String newCertPassword = editTextNewCertPassword.getText()
                                                .toString(),
                                                confirmCertNewPassword = editTextConfirmNewCertPassword.getText().toString();

                                        // The only rules are non-empty and matching confirmation;
                                        // there is no minimum length, unlike the account password.
                                        if (newCertPassword.isEmpty()) {
                                            showErrorMsg(R.string.empty_password_error);
                                            return;
                                        }

                                        if (isValidPassword(newCertPassword, confirmCertNewPassword,
                                                R.string.different_password_error)) {
                                            editAccountEnterprisePresenter.updateEnterpriseCertPassword
                                                    (newCertPassword);
                                        } else {
                                            return;
                                        }
                                    }
                                });
                    }
                });

                // Skips showing a window for an activity that is already finishing.
                if (!isFinishing()) {
                    changeCertPasswordDialog.show();
                }

                return true;
            }
            case R.id.action_change_password: {

                changePasswordDialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.change_password_title)
                                .setPositiveButton(R.string.dialog_accept_button, null)
                                .setNegativeButton(R.string.dialog_cancel_button, null).create();

                View changePasswordView = getLayoutInflater().inflate(R.layout.change_password, null);

                changePasswordDialog.setView(changePasswordView);

                editTextCurrentPassword = changePasswordView.findViewById(R.id.currentPassword);
                editTextNewPassword = changePasswordView.findViewById(R.id.newPassword);
                editTextConfirmNewPassword = changePasswordView.findViewById(R.id.confirmNewPassword);

                editTextConfirmNewPassword.setLongClickable(false);

                // This local shadows the field, and the current password is compared against the
                // session's copy rather than the one from the intent.
                final UserEnterprise userEnterprise = SessionUtils.getUserEnterpriseFromSession(this);

                changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        changePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String password = editTextCurrentPassword.getText().toString(),
                                                newPassword = editTextNewPassword.getText().toString(),
                                                confirmNewPassword = editTextConfirmNewPassword.getText().toString();

                                        // Checks run in this order: current password matches, new
                                        // one differs, length is at least 8, confirmation matches.
                                        // Only the first failure is shown; for example, "abc1234"
                                        // (7 chars) fails the length check and "abc12345" passes
                                        // it.
                                        if (!userEnterprise.getPassword().equals(password)) {
                                            showErrorMsg(R.string.change_password_current_error);
                                            return;
                                        }

                                        if (password.equals(newPassword)) {
                                            showErrorMsg(R.string.same_password_error);
                                            return;
                                        }

                                        if (newPassword.length() < 8) {
                                            showErrorMsg(R.string.invalid_password_length);
                                            return;
                                        }

                                        if (isValidPassword(newPassword, confirmNewPassword,
                                                R.string.different_password_error)) {
                                            editAccountEnterprisePresenter.updateUserEnterprisePassword
                                                    (newPassword);
                                        } else {
                                            return;
                                        }
                                    }
                                });
                    }
                });

                if (!isFinishing()) {
                    changePasswordDialog.show();
                }

                return true;
            }
            case R.id.action_save: {

                // getCurrentFocus can be null, for example when no field has focus, hence the
                // extra check before taking its window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Validation shows its own error; returning false leaves the item unhandled.
                // buildEnterprise changes the shared enterprise before it is handed to the
                // presenter.
                if (validateFieldsToSave()) {
                    showProgress(R.string.save_changes);
                    buildEnterprise();
                    editAccountEnterprisePresenter.updateEnterprise(enterprise);

                    return true;
                } else {
                    return false;
                }

            }
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Copies form state into the enterprise field in place. It relies on validateFieldsToSave
     * having passed: neighborsHashMap is non-null and the invoice number field is not empty.
     */
    private void buildEnterprise() {
        Street street = new Street();

        // Null here means no new image was chosen or the image was removed; the delete flag tells
        // these two apart.
        enterprise.setImageEnterpriseBitmap(imageAccountBitmap);
        enterprise.setDeleteImageEnterprise(deleteImageEnterprise);

        enterprise.setName(
                editTextProfileName.getText().toString());

        enterprise.setRfc(
                editTextRFC.getText().toString());

        if (profileTypeValue == 0) {
            enterprise.setType("F");
        } else {
            enterprise.setType("M");
        }

        enterprise.setRegimenSAT(regimenSAT);

        // Empty optional fields are stored as null, not "".
        if (editTextPhone.getText() != null && !editTextPhone.getText().toString().isEmpty()) {
            enterprise.setPhone(editTextPhone.getText().toString());
        } else {
            enterprise.setPhone(null);
        }

        if (editTextNumIn.getText() != null && !editTextNumIn.getText().toString().isEmpty()) {
            enterprise.setNumIn(editTextNumIn.getText().toString());
        } else {
            enterprise.setNumIn(null);
        }

        enterprise.setNumOut(editTextNumOut.getText().toString());

        Neighborhood neighborhood = new Neighborhood();
        neighborhood.setName(editTextNeighbor.getText().toString());
        // The id is looked up by the neighbor field's exact text; validation has already checked
        // that the key exists.
        neighborhood.setNeighborId(neighborsHashMap.get(editTextNeighbor.getText().toString()));
        neighborhood.setZipCode(editTextZipCode.getText().toString());

        enterprise.setNeighborhood(neighborhood);

        //street

        street.setName(editTextStreet.getText().toString());
        // The street takes country, state and municipality set by the presenter's fill callbacks,
        // plus the neighborhood set just above. setNeighborhood must therefore come before this.
        street.setCountry(enterprise.getCountry());
        street.setMunicipality(enterprise.getMunicipality());
        street.setState(enterprise.getState());
        street.setNeighborhood(enterprise.getNeighborhood());

        enterprise.setStreet(street);

        //serial number

        if (editTextSerialName.getText() != null && !editTextSerialName.getText().toString().isEmpty()) {
            enterprise.setSerialName(editTextSerialName.getText().toString());
        } else {
            enterprise.setSerialName(null);
        }

        // Integer.valueOf turns "120" into 120. Validation only checks that the field is not
        // empty, and text that is not a base-10 int throws NumberFormatException.
        enterprise.setCurrentInvoiceNumber
                (Integer.valueOf(editTextCurrentInvoiceNumber.getText().toString()));

        // File names are overwritten only when present, so an empty field keeps the enterprise's
        // existing name.
        if (!editTextCertFile.getText().toString().isEmpty()) {
            enterprise.setCertFileName(editTextCertFile.getText().toString());
        }

        if (!editTextKeyFile.getText().toString().isEmpty()) {
            enterprise.setKeyFileName(editTextKeyFile.getText().toString());
        }

        // Bytes are attached only when a new file was picked this session; otherwise the
        // enterprise keeps what it already held.
        if (certFileChanged)
            enterprise.setCertFile(certFileBytes);

        if (keyFileChanged)
            enterprise.setKeyFile(keyFileBytes);

    }


    /**
     * Entry point for the image button; it just opens the source chooser.
     */
    public void loadImage() {

        openImageDialog();
    }

    /**
     * Checks only that the two entries are equal and shows the given error if not; callers make
     * their other checks before calling it.
     */
    private boolean isValidPassword(String newPassword, String confirmNewPassword,
                                    int error_message_resource) {
        if (!newPassword.equals(confirmNewPassword)) {
            showErrorMsg(error_message_resource);
            return false;
        }

        return true;
    }

    /**
     * Builds explicit intents for every activity that can handle gallery pick, camera capture and
     * RemoveImageActivity. The intents and ResolveInfo lists are filled in step, so a dialog row's
     * position selects the matching intent.
     */
    public void openImageDialog() {

        try {
            List<Intent> yourIntentsList = new ArrayList<>();
            List<ResolveInfo> listCam = new ArrayList<>();

            final PackageManager packageManager = getPackageManager();

            // The camera writes to the temp file through a FileProvider uri; this is null when
            // there is no external cache directory.
            Uri outputFileUri = getImageTempOutputUri();

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            Intent intent2 = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);

            Intent removeImageIntent = new Intent(this, RemoveImageActivity.class);

            // Rows are added in this order: gallery apps, then camera apps, then the remove option
            // last.
            for (ResolveInfo res : packageManager.queryIntentActivities(intent2, 0)) {
                final Intent intent3 = new Intent(intent2);
                intent3.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                yourIntentsList.add(intent3);
                listCam.add(res);

            }

            for (ResolveInfo res : packageManager.queryIntentActivities(intent, 0)) {
                final Intent intent4 = new Intent(intent);
                intent4.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                yourIntentsList.add(intent4);
                listCam.add(res);

            }

            for (ResolveInfo res : packageManager.queryIntentActivities(removeImageIntent, 0)) {
                final Intent intent5 = new Intent(removeImageIntent);
                intent5.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                yourIntentsList.add(intent5);
                listCam.add(res);
            }

            openDialog(yourIntentsList, listCam);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The adapter rows and the intents list share indexes, so the clicked row index picks the
     * intent to launch.
     */
    private void openDialog(final List<Intent> intents, List<ResolveInfo> yourList) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setTitle(R.string.select_image_title);

        final ArrayAdapter<ResolveInfo> adapter = buildAdapter(this, yourList);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                dialogImageIntent = intents.get(item);
                // The remove option is matched by class name because its intent has no action; the
                // other two are matched by action.
                if (dialogImageIntent.getComponent() != null &&
                        dialogImageIntent.getComponent().getClassName().equals(RemoveImageActivity.class.getName())) {
                    startActivityForResult(dialogImageIntent, REMOVE_IMAGE_REQ_CODE);
                } else if (Intent.ACTION_PICK.equals(dialogImageIntent.getAction())) {

                    // When permission is missing, the request is made and
                    // onRequestPermissionsResult launches the stored dialogImageIntent after a
                    // grant.
                    if (checkReadExternalStoragePermission(READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE)) {
                        startActivityForResult(dialogImageIntent, GALLERY_REQ_CODE);
                    }

                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(dialogImageIntent.getAction())) {

                    if (checkCameraPermission())
                        startActivityForResult(dialogImageIntent, CAMERA_REQ_CODE);

                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        // The positive slot carries the cancel label and only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Rows use dialog_list_row. super.getView first fills the title from ResolveInfo.toString, and
     * the title is then overwritten with the app label, with the app icon set next to it.
     */
    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context,
                                                          final List<ResolveInfo> activitiesInfo) {

        return new ArrayAdapter<ResolveInfo>(context,
                R.layout.dialog_list_row, R.id.title, activitiesInfo) {
            @NonNull
            @Override
            public View getView(final int position, final View convertView,
                                @NonNull final ViewGroup parent) {
                final View row = super.getView(position, convertView, parent);
                final ResolveInfo resolveInfo = activitiesInfo.get(position);

                final ImageView icon = row.findViewById(R.id.icon);

                icon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));

                final TextView text = row.findViewById(R.id.title);
                text.setText(resolveInfo.loadLabel(context.getPackageManager()).toString());

                return row;
            }
        };
    }

    /**
     * Returns true only if access is already granted. Otherwise it starts a request with the given
     * code and returns false, so the caller does not launch; the code decides what resumes after
     * the answer.
     */
    private boolean checkReadExternalStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE are required. They are requested in that order, so
     * grantResults[0] is camera and grantResults[1] is write.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSION_REQ_CODE);

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted, so nothing is resumed.
        if (grantResults == null || grantResults.length <= 0) {
            //request cancelled

        } else {
            if (requestCode == CAMERA_PERMISSION_REQ_CODE) {
                // Both results must be granted; the indexes follow the order of the array passed
                // in checkCameraPermission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, CAMERA_REQ_CODE);
                }

            } else if (requestCode == READ_EXTERNAL_STORAGE_IMAGE_REQ_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(dialogImageIntent, GALLERY_REQ_CODE);
                }

            } else if (requestCode == READ_EXTERNAL_STORAGE_CERT_REQ_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the chooser the certificate button would have opened if permission
                    // had already been granted.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    Intent intent2 = Intent.createChooser(intent, getResources().getString(R.string.select_cert_file_title));
                    startActivityForResult(intent2, CERT_FILE_PICKER_REQ_CODE);
                }

            } else if (requestCode == READ_EXTERNAL_STORAGE_KEY_REQ_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    Intent intent2 = Intent.createChooser(intent, getResources().getString(R.string.select_key_file_title));
                    startActivityForResult(intent2, KEY_FILE_PICKER_REQ_CODE);
                }

            }
        }
    }

    /**
     * The authority is the package name plus ".provider"; for a package "a.b" it is
     * "a.b.provider". The result is null when getImageTempFile returns null.
     */
    private Uri getImageTempOutputUri() {
        Uri imageUri = null;

        if (getImageTempFile() != null) {
            imageUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    getImageTempFile());
        }

        return imageUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so any cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQ_CODE) {
                // The picked gallery image is cropped into the temp file.
                if (data != null && data.getData() != null) {
                    Uri contentURI = data.getData();

                    if (contentURI != null)
                        startCropActivity(contentURI, Uri.fromFile(getImageTempFile()));
                }
            } else if (requestCode == CAMERA_REQ_CODE) {
                // The camera already wrote the temp file, so the crop reads and writes that same
                // file. The null check covers the case with no external cache directory.
                if (getImageTempOutputUri() != null) {
                    startCropActivity(Uri.fromFile(getImageTempFile()), Uri.fromFile(getImageTempFile()));
                }
            } else if (requestCode == REMOVE_IMAGE_REQ_CODE) {
                // Removal clears the bitmap, shows the default icon and sets the delete flag, so
                // the next save tells the enterprise to drop its image.
                imageAccountBitmap = null;
                imageViewAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_account));
                dataChanged();
                deleteImageEnterprise = true;
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The crop output uri becomes a path through getPathFromUri, which uses the uri's
                // own path when the resolver returns no cursor.
                Uri resultUri = UCrop.getOutput(data);

                File imagePicture = new File(getPathFromUri(resultUri));

                if (imagePicture.exists()) {
                    try {
                        // The image is decoded sampled and then rotated using the file's
                        // orientation data. Only after both succeed are the view, the path and the
                        // dirty flag updated.
                        imageAccountBitmap = ImageUtils.decodeSampledBitmap(imagePicture);
                        imageAccountBitmap = ImageUtils.checkImageRotation(imageAccountBitmap,
                                imagePicture.getPath());

                        imageViewAccount.setImageBitmap(imageAccountBitmap);
                        imageAccountEnterprisePath = getPathFromUri(resultUri);
                        dataChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the previous bitmap and path stay as they were.
                        showErrorMsg(R.string.invalid_file_loaded);
                    }
                }
            } else if (requestCode == CERT_FILE_PICKER_REQ_CODE) {
                Uri uri = data.getData();

                if (uri == null) {
                    showErrorMsg(R.string.invalid_file_loaded);
                    return;
                }

                //file name
                String displayName = getFileName(uri);
                //file extension
                if (displayName == null || displayName.lastIndexOf(".") <= 0) {
                    showErrorMsg(R.string.invalid_file_loaded);
                    return;
                }

                // The extension is taken from the last dot, so "cert.backup.cer" yields ".cer".
                String ext = displayName.substring(displayName.lastIndexOf("."));

                if (ext.equals(CERT_FILE_EXT)) {
                    try {
                        //file bytes
                        InputStream iStr = getContentResolver().openInputStream(uri);
                        byte[] bytes;
                        try {
                            bytes = readBytes(iStr);
                        } finally {
                            if (iStr != null) iStr.close();
                        }

                        // Content is checked with CSDUtils.isCSDValid before anything is stored. A
                        // rejected file leaves the old bytes, name and flag untouched.
                        if (!CSDUtils.isCSDValid(bytes)) {
                            showErrorMsg(R.string.invalid_cer_key_usage);
                            return;
                        }

                        certFileBytes = bytes;

                        editTextCertFile.setText(displayName);

                        certFileChanged = true;

                        dataChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorMsg(R.string.invalid_file_loaded);
                    } catch (CertificateException e) {
                        showErrorMsg(R.string.invalid_file_loaded);
                        e.printStackTrace();
                    }

                } else {
                    showErrorMsg(R.string.invalid_cert_file_loaded);
                }
            } else if (requestCode == KEY_FILE_PICKER_REQ_CODE) {
                Uri uri = data.getData();

                if (uri == null) {
                    showErrorMsg(R.string.invalid_file_loaded);
                    return;
                }

                //file name
                String displayName = getFileName(uri);
                //file extension
                if (displayName == null || displayName.lastIndexOf(".") <= 0) {
                    showErrorMsg(R.string.invalid_file_loaded);
                    return;
                }

                String ext = displayName.substring(displayName.lastIndexOf("."));

                // The key file is accepted on extension alone; its bytes are not inspected here.
                if (ext.equals(KEY_FILE_EXT)) {
                    try {
                        //file bytes
                        InputStream iStr = getContentResolver().openInputStream(uri);
                        //byte-array
                        try {
                            // If readBytes throws, the assignment never happens and keyFileBytes
                            // keeps its earlier value.
                            keyFileBytes = readBytes(iStr);
                        } finally {
                            if (iStr != null) iStr.close();
                        }

                        editTextKeyFile.setText(displayName);

                        keyFileChanged = true;

                        dataChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showErrorMsg(R.string.invalid_file_loaded);
                    }

                } else {
                    showErrorMsg(R.string.invalid_key_file_loaded);
                }
            } else if (requestCode == SELECT_REGIMEN_REQ_CODE) {
                // The regimen arrives under "REGIMEN_SAT_RESULT"; a missing or null value changes
                // nothing.
                if (data.getExtras() == null) return;

                regimenSAT = (RegimenSAT) data.getExtras().getSerializable("REGIMEN_SAT_RESULT");

                if (regimenSAT != null) {

                    FirebaseAnalyticsUtils.logEvent(getContext(), "edit_account_enterprise_regimen", null);

                    editTextRegimen.setText(regimenSAT.getDescription());
                    dataChanged();
                }
            } else if (requestCode == UPLOAD_CSD_REQ_CODE) {
                if (data.getExtras() == null) return;

                // The upload was done by UploadCSDActivity, so only the names are shown. The byte
                // fields and changed flags stay untouched, and buildEnterprise sends no file data
                // for it.
                String certFileName = data.getStringExtra("UPLOAD_CSD_CERT_FILE_NAME_RESULT");
                String keyFileName = data.getStringExtra("UPLOAD_CSD_KEY_FILE_NAME_RESULT");

                ignoreNextTextChange = true;

                editTextCertFile.setText(certFileName);
                editTextKeyFile.setText(keyFileName);

                ignoreNextTextChange = false;

                // Switches to the state onCreate and onCreateOptionsMenu set up for an enterprise
                // that already has a CSD; the menu item may not exist yet.
                btnUploadCSD.setVisibility(View.GONE);
                cardViewCSD.setVisibility(View.VISIBLE);

                if (changeCertPassMenuItem != null) {
                    changeCertPassMenuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks without closing it; callers close it in finally.
     * An empty stream gives a zero-length array, which validateFieldsToSave rejects when the
     * matching flag is set.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Returns "" when there is no cursor or no row; callers treat "" as invalid because
     * lastIndexOf gives -1 for it.
     */
    private String getFileName(Uri fileUri) {
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        String name = "";

        Cursor metaCursor =
                contentResolver.query(fileUri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);

        if (metaCursor != null) {
            try {
                if (metaCursor.moveToFirst()) {
                    name = metaCursor.getString(0);
                }
            } finally {
                metaCursor.close();
            }
        }

        return name;
    }

    /**
     * The image fields on the shared enterprise are cleared before it is put in the result. The
     * caller gets any new image only as a file path under IMAGE_RESULT_KEY, which is null if none
     * was cropped.
     */
    public void closeActivity(int result_code) {

        Intent intent = new Intent();
        intent.putExtra(IMAGE_RESULT_KEY, imageAccountEnterprisePath);

        enterprise.setImageEnterprise(null);
        enterprise.setImageEnterpriseBitmap(null);

        intent.putExtra(ACCOUNT_ENTERPRISE_RESULT_KEY, enterprise);

        // RESULT_OK comes from the success dialog and RESULT_CANCELED from discarding on back; in
        // both cases the enterprise is attached.
        setResult(result_code, intent);

        finish();
    }

    /**
     * Country, state and municipality callbacks store the value on the enterprise, where
     * buildEnterprise reads it for the street, and lock the field against editing.
     */
    @Override
    public void fillStateAutocomplete(State state) {
        enterprise.setState(state);
        editTextState.setText(state.getName());
        editTextState.setEnabled(false);
    }

    @Override
    public void fillMunicipalityAutocomplete(Municipality municipality) {
        enterprise.setMunicipality(municipality);
        editTextMun.setText(municipality.getName());
        editTextMun.setEnabled(false);
    }

    @Override
    public void fillCountryAutocomplete(Country country) {
        enterprise.setCountry(country);
        editTextCountry.setText(country.getName());
        editTextCountry.setEnabled(false);
    }

    /**
     * Rebuilds the name-to-id map and the suggestions on every load. A neighbor text from an
     * earlier zip code may then no longer be a key, which blocks saving until a listed name is
     * chosen.
     */
    @Override
    public void fillNeighborhoodAutocomplete(Neighborhood[] neighborhoods) {

        neighborsHashMap = new HashMap<>();

        List<String> neighborManaged = new ArrayList<>();
        for (Neighborhood neighborhood : neighborhoods) {
            neighborManaged.add(neighborhood.getName());
            neighborsHashMap.put(neighborhood.getName(), neighborhood.getNeighborId());
        }

        String[] neighborsArray = neighborManaged.toArray(new String[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, neighborsArray);
        editTextNeighbor.setAdapter(adapter);

    }

    /**
     * Puts the stored zip code back in the field. ignoreNextTextChange is false here, so the
     * watcher marks the form changed, and zipCodeSelected is left as it was.
     */
    @Override
    public void onLoadNeighborhoodAutocompleteError() {
        if (enterprise.getNeighborhood() != null)
            editTextZipCode.setText(enterprise.getNeighborhood().getZipCode());
    }

    @Override
    public void onLoadNeighborhoodAutocompleteSuccess() {
        // Shows the address block that onCreate hid when no zip code was stored.
        zipCodeSelected = true;
        layoutAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the MediaStore DATA column for the uri; a null uri gives null, and no cursor gives the
     * uri's own path.
     */
    public String getPathFromUri(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } else {
            res = contentUri.getPath();
        }

        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the framework state is saved, so picked bytes, flags and the bitmap are not kept if
        // the activity is recreated.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void showProgress(int progressTitleResId) {
        if (!isFinishing()) {
            // The message is set before show. The progress bar is looked up after show because the
            // dialog's views exist only from then on, and it is then tinted with the primary
            // color.
            progressDialog.setMessage(getResources().getString(progressTitleResId));

            progressDialog.show();

            ProgressBar pbar = progressDialog.findViewById(android.R.id.progress);
            pbar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Checks for null and for not showing, so onDestroy can call it whether or not a save is
        // in progress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorMsg(int messageResId) {
        // The positive button is rewired in onShow to dismiss only; the dialog stays cancellable
        // by back or outside touch.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_error_title)
                .setMessage(messageResId)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();

                            }
                        });
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showSuccessMsg(int messageResId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(messageResId)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        // Unlike the error dialog, this one cannot be cancelled, so accept is the only way out and
        // it always closes with RESULT_OK.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                closeActivity(RESULT_OK);
                            }
                        });
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void fillViewWithEnterprise(Enterprise enterprise) {
        // Held for the whole fill, so none of the setText calls below reach dataChanged.
        ignoreNextTextChange = true;

        editTextProfileName.setText(
                enterprise.getName());

        editTextRFC.setText(
                enterprise.getRfc());

        // A type other than "F" or "M" leaves profileTypeValue unchanged, -1 at first, so the
        // spinner stays blank and the regimen row hidden.
        if ("F".equals(enterprise.getType())) {
            profileTypeValue = 0;
            spinnerProfileType.setText(
                    getResources().
                            getString(R.string.profile_type_physical));
        } else if ("M".equals(enterprise.getType())) {
            profileTypeValue = 1;
            spinnerProfileType.setText(
                    getResources().
                            getString(R.string.profile_type_moral));
        }

        if (profileTypeValue != -1) {
            linearLayoutRegimen.setVisibility(View.VISIBLE);
        }

        if (enterprise.getRegimenSAT() != null) {
            regimenSAT = enterprise.getRegimenSAT();
            editTextRegimen.setText(enterprise.getRegimenSAT().getDescription());
        }

        editTextPhone.setText(
                enterprise.getPhone());

        if (enterprise.getCountry() != null) {
            editTextCountry.setText(enterprise.getCountry().getName());
        }

        if (enterprise.getState() != null) {
            editTextState.setText(enterprise.getState().getName());
        }

        if (enterprise.getMunicipality() != null) {
            editTextMun.setText(enterprise.getMunicipality().getName());
        }

        if (enterprise.getNeighborhood() != null) {
            editTextZipCode.setText(enterprise.getNeighborhood().getZipCode());
            editTextNeighbor.setText(enterprise.getNeighborhood().getName());
        }

        if (enterprise.getStreet() != null)
            editTextStreet.setText(enterprise.getStreet().getName());

        editTextNumIn.setText(
                enterprise.getNumIn());

        editTextNumOut.setText(
                enterprise.getNumOut());

        // Serial name and invoice number come from the intent's UserEnterprise, not from the
        // enterprise object.
        if (userEnterprise.getSerialName() != null) {
            editTextSerialName.setText(userEnterprise.getSerialName());
        }

        if (userEnterprise.getCurrentInvoiceNumber() != null) {
            editTextCurrentInvoiceNumber.setText(
                    userEnterprise.getCurrentInvoiceNumber().toString());
        }

        editTextCertFile.setText(enterprise.getCertFileName());
        editTextKeyFile.setText(enterprise.getKeyFileName());

        // This local shadows the field. The session user's email and password go to the image
        // loader, and NO_CACHE skips the memory cache so a changed image is fetched again.
        UserEnterprise userEnterprise = SessionUtils.getUserEnterpriseFromSession(this);
        Picasso picasso = ImageUtils.getPicasso(userEnterprise.getEmail(),
                userEnterprise.getPassword(), getContext());

        picasso.load(ImageUtils.getEnterpriseImageUrl(userEnterprise.getEnterprise().getEnterpriseId()))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_profile)
                .into(imageViewAccount);

        ignoreNextTextChange = false;
    }

    @Override
    public void onNetworkConnectionError() {
        // The Snackbar goes in the coordinator layout; nothing is retried.
        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if (!isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public void onUpdatePasswordSuccess(int msg_res_id) {
        // Not cancellable, so only the accept button closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));

        alertDialog.setMessage(getResources().getString(msg_res_id));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onUpdateEnterpriseCertPasswordSuccess(int msg_res_id) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));

        alertDialog.setMessage(getResources().getString(msg_res_id));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    public void onUpdateKeyFileSuccess(int secondaryMsgResId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(secondaryMsgResId)
                .setPositiveButton(R.string.dialog_accept_button, null)
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void closeChangePasswordDialog() {
        // Null until the matching menu item was opened at least once.
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
    }

    @Override
    public void closeChangeCertPasswordDialog() {
        if (changeCertPasswordDialog != null) {
            changeCertPasswordDialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context; it is used for analytics, the image loader and the
        // regimen intent.
        return getApplicationContext();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing one error dialog. For
     * example, an RFC of 11 characters that passes the format check still fails the length check.
     */
    private boolean validateFieldsToSave() {

        if (!TextFormatUtils.isProfileNameValid(editTextProfileName.getText().toString())) {
            showErrorMsg(R.string.invalid_profile_name);
            return false;
        }

        if (!TextFormatUtils.isRFCValid(editTextRFC.getText().toString())) {
            showErrorMsg(R.string.invalid_RFC);
            return false;
        }

        //validate length
        int rfcLength = editTextRFC.getText().toString().length();

        // Only lengths 12 and 13 pass.
        if (rfcLength != 12 && rfcLength != 13) {
            showErrorMsg(R.string.invalid_RFC_length);
            return false;
        }

        if (profileTypeValue == -1) {
            showErrorMsg(R.string.invalid_type);
            return false;
        }

        if (regimenSAT == null) {
            showErrorMsg(R.string.invalid_regimen);
            return false;
        }

        if (!zipCodeSelected) {
            showErrorMsg(R.string.invalid_zipcode);
            return false;
        }

        // The neighbor text must exactly match a name from the latest load.
        if (neighborsHashMap == null ||
                !neighborsHashMap.containsKey(editTextNeighbor.getText().toString())) {
            showErrorMsg(R.string.invalid_neighbor);
            return false;
        }

        if (editTextStreet.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_street);
            return false;
        }

        if (editTextNumOut.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_numout);
            return false;
        }

        if (editTextCurrentInvoiceNumber.getText() == null ||
                editTextCurrentInvoiceNumber.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_current_invoice_number);
            return false;
        }

        // A picked file must have produced bytes; a zero-byte key file sets keyFileChanged with an
        // empty array and stops here.
        if (certFileChanged &&
                (certFileBytes == null ||
                        certFileBytes.length == 0)) {
            showErrorMsg(R.string.invalid_cert_file);
            return false;
        }

        if (keyFileChanged &&
                (keyFileBytes == null ||
                        keyFileBytes.length == 0)) {
            showErrorMsg(R.string.invalid_key_file);
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the user must confirm. Without them, the default back behavior
        // finishes without setting a result.
        if (wasDataChanged) {
            final AlertDialog alertDialog = new
                    AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            // The positive slot is labeled cancel and only closes the prompt, so the user stays on
            // the screen.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Discarding still goes through closeActivity, so the caller receives the
                    // enterprise object with RESULT_CANCELED.
                    closeActivity(RESULT_CANCELED);
                }
            });

            if (!isFinishing()) {
                alertDialog.show();
            }

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any change to a watched field marks the form dirty, except while a programmatic fill
        // holds the flag.
        if (ignoreNextTextChange) return;

        dataChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private File getImageTempFile() {
        if (getExternalCacheDir() != null) {
            // The file name is fixed, so each capture and crop overwrites the same file in the
            // external cache. It is null when external storage is unavailable.
            return new File(getExternalCacheDir().getPath(), "taltania_account_enterprise_account.png");
        }

        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a progress dialog that is still showing, so it is not left attached to a
        // destroyed activity.
        hideProgress();
    }

    private void startUploadCSDActivity() {
        Intent intent = new Intent(this, UploadCSDActivity.class);
        // The result comes back to the UPLOAD_CSD_REQ_CODE branch of onActivityResult.
        startActivityForResult(intent, UPLOAD_CSD_REQ_CODE);
    }

    private void dataChanged() {
        // The flag is set even before the menu exists; onCreateOptionsMenu hides the save item
        // anyway, so until the menu is built only the back prompt sees the change.
        wasDataChanged = true;

        if (saveMenuItem != null)
            saveMenuItem.setVisible(true);
    }

    /**
     * Crops to a 1:1 aspect ratio in the app colors; the result comes back to onActivityResult
     * under UCrop.REQUEST_CROP.
     */
    private void startCropActivity(Uri sourceUri, Uri destinationUri) {

        UCrop.Options options = new UCrop.Options();

        options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        options.setToolbarColor(getResources().getColor(R.color.primary));
        options.setActiveWidgetColor(getResources().getColor(R.color.primary));
        options.setToolbarTitle(getResources().getString(R.string.image_edit_title));

        UCrop uCrop = UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1);

        uCrop.start(this);

    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // onCreate also calls finish after this, on the same no-session path.
        startActivity(intent);
        finish();
    }
}
