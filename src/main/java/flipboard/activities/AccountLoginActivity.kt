/*
 * Sends the trimmed name typed in the one field to flapClient. On success it installs a User built
 * from the returned state as the current user and finishes with RESULT_OK. The request is bound to
 * this screen's lifecycle, delivered on the main thread and wrapped by the busy indicator, which
 * shows for the whole request. launch opens the screen through startForResult and turns the result
 * code into a LoginResult.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import core.toolbox.rx.Lifecycle
import core.util.rx.SimpleObserver
import flipboard.app.R
import flipboard.gui.Toasts
import flipboard.model.UserState
import flipboard.service.FlipboardManager
import flipboard.service.User
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * The sign-in screen: the user signs in with an account name, which the server's sign-in (a stand-in)
 * takes as it is. Signed in, the screen returns RESULT_OK; backed out of, RESULT_CANCELED.
 */
open class AccountLoginActivity : FlipboardActivity() {
    /**
     * Subclasses can reach this only after onCreate; lateinit throws if it is read earlier.
     */
    protected lateinit var titleView: TextView
    private lateinit var nameField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login_activity)
        titleView = findViewById(R.id.login_title)
        nameField = findViewById(R.id.account_name)
        findViewById<Button>(R.id.sign_in_button).setOnClickListener { signIn() }
    }

    /** Signs in with the typed name; an empty name is refused and the screen stays. */
    private fun signIn() {
        // Trimmed, so a name of only spaces counts as empty.
        val name = nameField.text.toString().trim()
        if (name.isEmpty()) {
            Toasts.showError(this, getString(R.string.account_name_missing))
            return
        }
        // Binding comes before observeOn and the indicator, so when the screen is destroyed the
        // chain completes and the indicator's doFinally still hides the bar.
        FlipboardManager.getInstance().flapClient.signIn(name)
            .compose(Lifecycle.bind<UserState>(this))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(progressIndicator.whileLoading<UserState>())
            .subscribe(object : SimpleObserver<UserState>() {
                override fun onNext(state: UserState) {
                    // The user is replaced before finish, so the caller's result listener, which
                    // runs later, already sees the signed-in user.
                    FlipboardManager.getInstance().user = User(state)
                    setResult(RESULT_OK)
                    finish()
                }

                override fun onError(e: Throwable) {
                    // The screen stays open so the user can try again.
                    Toasts.showError(this@AccountLoginActivity, getString(R.string.sign_in_failed))
                }
            })
    }

    override fun getPageName(): String = "account_login"

    companion object {
        /**
         * Starts the sign-in screen for a result; [onResult] gets how it ended. The stand-in sign-in
         * has one form: the account name and the flags are the caller's and change nothing in it.
         */
        @JvmStatic
        fun launch(activity: FlipboardActivity, navFrom: String?, accountName: String?, signIn: Boolean, signUp: Boolean,
                   fromBriefing: Boolean, fromOnboarding: Boolean, skippable: Boolean, requestCode: Int,
                   onResult: (LoginResult) -> Unit) {
            // Only navFrom goes into the intent, under extra_nav_from; requestCode is the key the
            // result comes back under.
            val intent = Intent(activity, AccountLoginActivity::class.java).putExtra("extra_nav_from", navFrom)
            activity.startForResult(intent, requestCode) { resultCode, _ -> onResult(LoginResult(resultCode)) }
        }
    }
}
