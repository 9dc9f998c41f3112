package flipboard.activities;

/**
 * How a login flow ended: its activity result code.
 */
public class LoginResult {
    private final int resultCode;

    public LoginResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
