/*
 * Maps integer message ids to UI strings, choosing Swedish or a default English set on each call
 * from the device's default locale language. A lazily created singleton holds two SparseArrays
 * that the constructor fills with the same ids. getString uses the Swedish array only when the
 * language code is exactly "sv" and the default array otherwise. An id missing from the chosen
 * array gives null.
 */
package com.velvivo.sdk;

import android.util.SparseArray;

import java.util.Locale;

/**
 * A list of localization strings.
 * @hide
 */
public class Localization {

    /**
     * These ids are the keys in both arrays, so a new id needs an entry in each one, or getString
     * returns null for it in that language.
     */
    public static final int back = 1;
    public static final int confirm = 2;
    public static final int confirm_exit = 3;
    public static final int yes = 4;
    public static final int no = 5;
    public static final int loading = 6;
    public static final int back_to_my_wallet = 7;
    public static final int error = 8;
    public static final int ok = 9;
    public static final int account_perm_title = 10;
    public static final int account_perm_message = 11;
    public static final int gps_perm_title = 12;
    public static final int gps_perm_message = 13;
    public static final int network_perm_title = 14;
    public static final int network_perm_message = 15;
    public static final int write_external_storage_title = 16;
    public static final int write_external_storage_message = 17;

    /**
     * Created on first use by getInstance and then reused, so the tables are built only once.
     */
    private static Localization instance;
    private SparseArray<String> localizationSparseArrayDefault;
    private SparseArray<String> localizationSparseArrayMapSV;


    /**
     * Private so the tables are built only through getInstance, and each of the seventeen ids from
     * back to write_external_storage_message gets one entry in each array.
     */
    private Localization() {
        localizationSparseArrayDefault = new SparseArray<>();
        localizationSparseArrayMapSV = new SparseArray<>();

        localizationSparseArrayDefault.put(back, "Back");
        localizationSparseArrayMapSV.put(back, "Tillbaka");

        localizationSparseArrayDefault.put(confirm, "Confirm");
        localizationSparseArrayMapSV.put(confirm, "Bekräfta");

        localizationSparseArrayDefault.put(confirm_exit, "Do you want to exit Velvivo WebApp?");
        localizationSparseArrayMapSV.put(confirm_exit, "Vill du avsluta Velvivo WebApp");

        localizationSparseArrayDefault.put(yes, "Yes");
        localizationSparseArrayMapSV.put(yes, "Ja");

        localizationSparseArrayDefault.put(no, "No");
        localizationSparseArrayMapSV.put(no, "Nej");

        localizationSparseArrayDefault.put(loading, "Loading");
        localizationSparseArrayMapSV.put(loading, "Laddar");

        localizationSparseArrayDefault.put(back_to_my_wallet, "Back to my wallet");
        localizationSparseArrayMapSV.put(back_to_my_wallet, "Tillbaka till min plånbok");

        localizationSparseArrayDefault.put(error, "Error");
        localizationSparseArrayMapSV.put(error, "Felmeddelande");

        localizationSparseArrayDefault.put(ok, "OK");
        // Some texts, such as ok and the GPS and Internet titles, are the same in both languages
        // but are still stored twice, so a Swedish lookup does not return null for them.
        localizationSparseArrayMapSV.put(ok, "OK");

        localizationSparseArrayDefault.put(account_perm_title, "Name");
        localizationSparseArrayMapSV.put(account_perm_title, "Namn");

        localizationSparseArrayDefault.put(account_perm_message, "We need to know your name.");
        localizationSparseArrayMapSV.put(account_perm_message, "Vi behöver veta ditt namn.");

        localizationSparseArrayDefault.put(gps_perm_title, "GPS");
        localizationSparseArrayMapSV.put(gps_perm_title, "GPS");

        localizationSparseArrayDefault.put(gps_perm_message, "For legal reasons we need to know " +
                "where you are located.");
        localizationSparseArrayMapSV.put(gps_perm_message, "Enligt lagen måste vi veta var du " +
                "befinner dig för att kunna tillhandahålla tjänsten.");

        localizationSparseArrayDefault.put(network_perm_title, "Internet");
        localizationSparseArrayMapSV.put(network_perm_title, "Internet");

        localizationSparseArrayDefault.put(network_perm_message, "We need to access the internet.");
        localizationSparseArrayMapSV.put(network_perm_message, "Vi behöver tillgång till internet.");

        localizationSparseArrayDefault.put(write_external_storage_title, "External storage");
        localizationSparseArrayMapSV.put(write_external_storage_title, "Extern lagring");

        localizationSparseArrayDefault.put(write_external_storage_message, "We need access to external storage to store a profile picture, taken with your camera");
        localizationSparseArrayMapSV.put(write_external_storage_message, "Vi behöver tillgång till extern lagring för att spara en profilbild, som tas med din kamera");
    }

    private static Localization getInstance() {
        if( instance == null ) {
            instance = new Localization();
        }
        return instance;
    }

    public static String getString( int messageConst ) {
        // The language is read on every call, so a locale change applies at the next lookup
        // without rebuilding the tables. For example, a device set to sv-SE gives "sv" and
        // getString(yes) returns "Ja", while en-US or any other language returns "Yes".
        String languageCode = Locale.getDefault().getLanguage();

        Localization localizationInstance = getInstance();
        if (languageCode.equals("sv")) {
            // SparseArray.get returns null for an id that is not present, for example 0 or 18.
            return localizationInstance.localizationSparseArrayMapSV.get( messageConst );
        }

        return localizationInstance.localizationSparseArrayDefault.get( messageConst );
    }
}
