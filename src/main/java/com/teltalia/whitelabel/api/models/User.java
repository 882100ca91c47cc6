package com.teltalia.whitelabel.api.models;

/**
 * Encapsulates the user into a single immutable object.
 *
 */
public class User {

    /**
     * The users user name, this must be a correct or recognized user name. It might be an email address
     * or simply a user name, dependent on how authorization works.
     */
    public final String userName;

    /**
     * The password for the user, if the service is handling security, the password must match the
     * password paired with the user name provided.
     */
    public final String password;

    /**
     * Default constructor.
     */
    public User(final String userName, final String password ) {
        // The password is held as a plain String. AdminService sends this object as the login
        // request body.
        this.userName = userName;
        this.password = password;
    }

}
