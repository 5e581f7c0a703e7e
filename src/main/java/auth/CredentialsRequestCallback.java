package auth;

/**
 * Reports either an email with its access token, or an error message.
 */
public interface CredentialsRequestCallback
{
    // Invoked when a credentials request succeeds.
    void onCredentialsRequestSuccess(String email, String accessToken);

    // Invoked when a credentials request fails.
    void onCredentialsRequestFailed(String error);
}
