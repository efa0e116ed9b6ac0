package app.model;

/**
 * The credentials the session keeps to sign API calls: the e-mail address and the password (or,
 * after a social sign-in, the session key the API gave).
 */
public class UserDetails {

    /**
     * password may hold the API session key instead; treat it as opaque.
     */
    public String username;
    public String password;

}
