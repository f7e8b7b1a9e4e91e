package com.velvivo.sdk;

/**
 * Contains information about the user that is passed to each Velvivo API call.
 *
 * @see Velvivo
 */
public class VelvivoUserInfo {

    /**
     * Every field is optional and may stay null. The setters store values without any checks.
     */
    private String userName = null;
    private String profilePictureURL = null;
    private String email = null;
    private String ranking = null;

    /**
     * Constructor with user name, profile picture URL and email.
     *
     * @param userName
     * @param profilePictureURL
     * @param email
     */
    public VelvivoUserInfo(String userName,
                         String profilePictureURL,
                         String email) {
        this.userName = userName;
        this.profilePictureURL = profilePictureURL;
        this.email = email;
    }

    /**
     * Constructor with user name, profile picture URL, email and ranking.
     *
     * @param userName
     * @param profilePictureURL
     * @param email
     * @param ranking
     */
    public VelvivoUserInfo(String userName,
                         String profilePictureURL,
                         String email,
                         String ranking) {
        this.userName = userName;
        this.profilePictureURL = profilePictureURL;
        this.email = email;
        this.ranking = ranking;
    }

    /**
     * Constructor without email.
     * @param userName
     * @param profilePictureURL
     */
    public VelvivoUserInfo(String userName,
                         String profilePictureURL) {
        // Delegates with a null email. Ranking stays null unless the four-argument constructor or
        // setRanking sets it.
        this(userName, profilePictureURL, null);
    }

    /**
     * Default constructor for mutable implementation
     */
    public VelvivoUserInfo() {}

    /**
     * The email address of any user that has granted your game access to his/her email.
     *
     * @param email  The email address of any user that has granted your game access to his/her email or null.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The ranking for the current user in your system.
     * @param ranking The users ranking on your system or null
     */
    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    /**
     * The user name that you want Velvivo to show in the Velvivo web app.
     * @param userName  The user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * A URL to any kind of avatar picture.
     * @param profilePictureURL  The URL to any kind of avatar picture or null
     */
    public void setProfilePicture(String profilePictureURL) {
        // Pairs with getProfilePictureURL; the setter and getter names differ.
        this.profilePictureURL = profilePictureURL;
    }

    /**
     * The email address of any user that has granted your game access to his/her email or null.
     *
     * @see VelvivoUserInfo#setEmail(String)
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Free-form ranking string, or null when it has not been set.
     */
    public String getRanking() {
        return ranking;
    }

    /**
     * The user name that you want Velvivo to show in the Velvivo web app.
     *
     * @return The user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * The avatar picture URL of the user.
     *
     * @return The URL to any kind of avatar picture or null
     */
    public String getProfilePictureURL() {
        return profilePictureURL;
    }
}
