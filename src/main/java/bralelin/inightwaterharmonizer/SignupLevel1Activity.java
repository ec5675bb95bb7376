/*
 * First sign-up step, which collects an email and password, validates them and writes them into
 * the sign-up model received from the launching intent. It then forwards that same model to the
 * second step under the same extra key. The existing-user link hands the model to the login screen
 * instead. Forward navigation slides in from the right, and going back runs the reverse slide.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import model.SignupRequestModal;

public class SignupLevel1Activity extends Activity implements View.OnClickListener {

    private LinearLayout llExistingUser;
    private LinearLayout llNext;
    private ImageView ivBack;
    private EditText edEmail,edPassword;
    private Button btnNext;

    private SignupRequestModal signupModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_level1);
        getData();
        initViews();
    }

    private void getData(){
        // The model is received and filled in here, not created, so onClick writes into whatever
        // object the previous screen passed under this key.
        signupModal= (SignupRequestModal) getIntent().getSerializableExtra("SIGNUP_MODAL_DATA");
    }

    private void initViews() {
        ivBack=findViewById(R.id.ivBack);
        llExistingUser=findViewById(R.id.llExistingUser);
        llNext=findViewById(R.id.llNext);
        edEmail=findViewById(R.id.edEmail);
        edPassword=findViewById(R.id.edPassword);
        btnNext=findViewById(R.id.btnNext);
        // Listeners are attached only after every view field has been found, since setListener
        // uses each one.
        setListener();
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        llExistingUser.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        llNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ivBack:
                onBackPressed();
                break;

            // The Next button and the Next row share one branch, so a tap on either runs the same
            // validation and navigation.
            case R.id.btnNext:
            case R.id.llNext:

                if (checkValidation())
                {
                    // Values are trimmed both when checked and when stored, so surrounding spaces
                    // never reach the model.
                    signupModal.setUserEmail(edEmail.getText().toString().trim());
                    signupModal.setUserPassword(edPassword.getText().toString().trim());

                    Intent intentNext=new Intent(this,SignupLevel2Activity.class);
                    intentNext.putExtra("SIGNUP_MODAL_DATA",signupModal);
                    startActivity(intentNext);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                break;

            case R.id.llExistingUser:

                Intent intentExisting=new Intent(this,LoginActivity.class);
                // The partly filled model goes along to login so its earlier data travels with the
                // user.
                intentExisting.putExtra("SIGNUP_MODAL_DATA",signupModal);
                startActivity(intentExisting);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                break;
        }
    }

    private boolean checkValidation() {
        // Reset errors.
        edEmail.setError(null);
        edPassword.setError(null);

        // Starts false so that any failing check leaves the form invalid.
        boolean valid = false;
        boolean emailValid;

        // An empty email gets its own message and skips the format check.
        if (edEmail.getText().toString().trim().isEmpty()) {
            edEmail.setError(getResources().getString(R.string.str_Please_enter_email_id));
            emailValid=false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString().trim()).matches()) {
            edEmail.setError(getResources().getString(R.string.str_Please_enter_a_valid_email_address));
            emailValid = false;
        }
        else
        {
            emailValid = true;
        }

        // The password is checked even when the email is invalid, so both errors can show.
        if (edPassword.getText().toString().trim().isEmpty()) {
            edPassword.setError(getResources().getString(R.string.str_login_ed_password));
        }
        else if (edPassword.getText().toString().trim().length() < 8) {
            edPassword.setError(getResources().getString(R.string.please_enter_at_least_8_characters));
        }
        else
        {
            // This is the only place valid is set, so it is true only when the password passes
            // and the email was valid.
            valid=emailValid;
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide mirrors the forward transition used when opening the next screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
