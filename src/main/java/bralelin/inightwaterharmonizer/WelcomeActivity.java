/*
 * Shows the first screen, where a new user enters a name or chooses the existing-user path.
 * Tapping the Next button or its row checks that the name is not blank, stores the trimmed name in
 * a signup model and opens the first signup step with that model attached. The existing-user row
 * opens the login screen with the same model. Views are looked up in onCreate before the listeners
 * are attached, so onClick only runs once the fields are set.
 */
package bralelin.inightwaterharmonizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import model.SignupRequestModal;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private LinearLayout llExistingUser;
    private EditText edUserName;
    private Button btnNext;
    private LinearLayout llNext;
    /**
     * Created once per activity instance and reused on each tap, so a later valid Next tap
     * overwrites the name an earlier tap stored.
     */
    private SignupRequestModal signupModal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    /**
     * Must run after setContentView in onCreate, because findViewById searches the layout set
     * there.
     */
    private void initViews() {
        llExistingUser = findViewById(R.id.llExistingUser);
        llNext = findViewById(R.id.llNext);
        edUserName = findViewById(R.id.edUserName);
        btnNext = findViewById(R.id.btnNext);
        signupModal = new SignupRequestModal();
        setListener();
    }

    private void setListener() {
        llExistingUser.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        llNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The Next button and its surrounding row share one branch, so both behave the same.
        switch (view.getId()){
            case R.id.btnNext:
            case R.id.llNext:
                if(checkValidation()) {
                    // The trimmed text is stored, so "  Ann " becomes "Ann"; checkValidation trims
                    // the same way, so the stored name is never empty.
                    signupModal.setUserName(edUserName.getText().toString().trim());
                    Intent intent = new Intent(WelcomeActivity.this, SignupLevel1Activity.class);
                    intent.putExtra("SIGNUP_MODAL_DATA",signupModal);
                    startActivity(intent);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.llExistingUser:
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // No name is set on this path, so the model holds only what an earlier valid Next
                // tap stored, if any.
                intent.putExtra("SIGNUP_MODAL_DATA",signupModal);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    private void appCrashForTesting() {
        int k = 10/0;
        throw new RuntimeException("Test Crash");
    }

    private boolean checkValidation() {
        boolean result = true;
        // Clears any earlier error first, so a field that is now valid does not keep a stale
        // message.
        edUserName.setError(null);
        // Whitespace-only input counts as empty; "   " trims to "" and fails.
        if (edUserName.getText().toString().trim().isEmpty()) {
            edUserName.setError(getResources().getString(R.string.please_enter_name));
            result = false;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
