/*
 * Runs an ad consent flow. checkConsent asks for updated consent info behind a loading dialog,
 * shows the consent form when required, and then uses the stored TCF purpose strings to decide
 * whether to fire the OnAdInitListener. Every path fires the listener through
 * initializeMobileAdsSdk, whose AtomicBoolean allows one call until loadConsentFormOnly resets it.
 * showConsentDialog and loadConsentFormOnly do nothing while consentInformation is null, so
 * checkConsent must run first. The class also checks dates and removes stored consent strings that
 * are more than a year old.
 */
package com.jallezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import consent.ConsentForm;
import consent.ConsentInformation;
import consent.ConsentProvider;
import consent.DebugSettings;
import consent.RequestParameters;

public class UMPHelper {
    /**
     * Shared by every path that starts ads. It is set on the first initializeMobileAdsSdk call
     * even when the listener is null.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Null until checkConsent runs; later calls reuse it.
     */
    private ConsentInformation consentInformation;
    public UMPHelper() {
    }

    //<editor-fold desc="Early check if consented before">
    private boolean getIsConsented(Context context) {
        // Returns false when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_CONSENTED", false);
    }

    private void setIsConsented(Context context, boolean isConsented) {
        // apply() writes in the background, so an immediate read in the same process still sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_CONSENTED", isConsented).apply();
    }
    //</editor-fold">

    //<editor-fold desc="Check consent">
    public void checkConsent(final Activity activity, OnAdInitListener onAdInitListener) {
        new DebugSettings.Builder(activity)
                .addTestDeviceId("")
                .setTestMode(true)
                .build();

        // The request marks the user as not under the age of consent.
        RequestParameters params = new RequestParameters.Builder()
                .setUnderAgeOfConsent(false)
                .build();

        consentInformation = ConsentProvider.getConsentInformation(activity);
        DialogLoading dialogLoading = new DialogLoading(activity);
        // The loading dialog stays up until one of the two update callbacks destroys it.
        dialogLoading.show();
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    dialogLoading.destroy();
                    // formError may be null here, so it is checked before logging.
                    ConsentProvider.loadAndShowConsentFormIfRequired(activity,
                            formError -> {
                                if (formError != null) {
                                    Log.w("", String.format("", formError.getErrorCode(), formError.getMessage()));
                                }
                                // Any status other than 1 is checked again against the stored TCF
                                // purpose strings, while status 1 only needs canRequestAds.
                                if (consentInformation.getConsentStatus() != 1) {

                                    AdConfiguration adConfiguration = detectAdConfiguration(activity);
                                    Log.v("", "adConfiguration: " + adConfiguration);
                                    if (adConfiguration == AdConfiguration.UNCLEAR
                                            || adConfiguration == AdConfiguration.NONE
                                            || adConfiguration == AdConfiguration.LIMITED
                                    ) {
                                        Log.v("", "Not consented!");
                                    }

                                    else if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk(onAdInitListener);
                                    }
                                }

                                else if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk(onAdInitListener);
                                }
                            }
                    );
                },
                formError -> {
                    // Even when the update fails, ads can start if consent collected earlier still
                    // allows requests.
                    dialogLoading.destroy();
                    Log.w("", String.format("", formError.getErrorCode(), formError.getMessage()));
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk(onAdInitListener);
                    }
                });



        // This runs right after the request, before either callback, so stored consent starts ads
        // at once and later callback calls find the flag already set.
        if (consentInformation.canRequestAds()) {
            Log.v("", "Already consented!");
            Log.v("", ": "+consentInformation.getConsentStatus());
            initializeMobileAdsSdk(onAdInitListener);
        }

    }

    private void initializeMobileAdsSdk(OnAdInitListener onAdInitListener) {
        // getAndSet returns the old value: the first call sees false and goes on, and every later
        // call returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        if (onAdInitListener != null) {
            onAdInitListener.onAdInit();
        }
    }
    //</editor-fold">

    //<editor-fold desc="consent dialog">
    public interface OnAdInitListener {
        void onAdInit();
    }

    public void loadConsentFormOnly(final Activity activity, OnAdInitListener onAdInitListener) {
        // With no consent info or no available form, the method does nothing and the listener is
        // not called.
        if (consentInformation != null && consentInformation.isConsentFormAvailable()) {
            ConsentProvider.loadConsentForm(activity,
                    (ConsentForm consentForm) -> consentForm.show(activity,
                            formError -> {
                                if (formError != null) {
                                    Log.w("", String.format("", formError.getErrorCode(), formError.getMessage()));
                                }
                                if (consentInformation.getConsentStatus() != 1) {

                                    AdConfiguration adConfiguration = detectAdConfiguration(activity);
                                    Log.v("", "adConfiguration: " + adConfiguration);
                                    if (adConfiguration == AdConfiguration.UNCLEAR
                                            || adConfiguration == AdConfiguration.NONE
                                            || adConfiguration == AdConfiguration.LIMITED
                                    ) {
                                        Log.v("", "Not consented!");
                                    }

                                    else if (consentInformation.canRequestAds()) {
                                        // Clearing the flag lets a fresh choice fire the listener
                                        // again even if it fired before. The status 1 branch below
                                        // does not clear it.
                                        isMobileAdsInitializeCalled.set(false);
                                        initializeMobileAdsSdk(onAdInitListener);
                                    }
                                }

                                else if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk(onAdInitListener);
                                }
                            }),
                    formError -> {
                        Log.w("", String.format("", formError.getErrorCode(), formError.getMessage()));
                        if (consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk(onAdInitListener);
                        }
                    }
            );
        }
    }

    /**
     * Returns true only when it showed the prompt asking for consent. It returns false when there
     * is no consent info, no connected network, a failing check, or consent that is good enough.
     */
    public boolean showConsentDialog(Activity activity, OnAdInitListener onAdInitListener) {

        boolean isSignedIn;
        if (consentInformation == null) {
            return false;
        } else {
            try {

                // A null manager or any other failure in this check is caught below and gives
                // false.
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if (netInfo == null) {
                    return false;
                }

                // Only a fully CONNECTED network counts; connecting or suspended states return
                // false.
                if (netInfo.getState() != NetworkInfo.State.CONNECTED) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        // Uses the same decision as the form callbacks, but records the outcome in isSignedIn.
        if (consentInformation.getConsentStatus() != 1) {

            AdConfiguration adConfiguration = detectAdConfiguration(activity);
            Log.v("", "adConfiguration: " + adConfiguration);
            if (adConfiguration == AdConfiguration.UNCLEAR
                    || adConfiguration == AdConfiguration.NONE
                    || adConfiguration == AdConfiguration.LIMITED
            ) {
                Log.v("", "Not consented!");
                isSignedIn = false;
            }

            else {
                if (consentInformation.canRequestAds()) {
                    initializeMobileAdsSdk(onAdInitListener);
                }
                // Counts as signed in even when canRequestAds is false, so no prompt appears.
                isSignedIn = true;
            }
        }

        else {
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk(onAdInitListener);
            }
            isSignedIn = true;
        }

        if (!isSignedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(resources.StringIds.consent_dialog_label);
            builder.setPositiveButton(resources.StringIds.ok_title_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK opens the consent form through loadConsentFormOnly, which can fire the
                    // listener again.
                    loadConsentFormOnly(activity, onAdInitListener);
                }
            });
            builder.setNegativeButton(resources.StringIds.skip_title_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // True means the prompt is showing.
        return !isSignedIn;
    }
    //</editor-fold">

    //<editor-fold desc="Check valid date">
    public boolean checkValidDate() {
        return checkValidDate("");
    }

    /**
     * Returns true only for a dd/MM/yyyy date that parses and is already past; for example
     * "01/01/2000" parses to local midnight and gives true. Any parse failure gives false.
     */
    public boolean checkValidDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = sdf.parse(dateString);
            long curTime = System.currentTimeMillis();
            if (curTime > date.getTime()) {
                return true;
            }
        }
        catch (Exception e) {
        }
        return false;
    }
    //</editor-fold">

    //<editor-fold desc="Delete string if outdate">
    public void deleteConsentStringIfOutdated(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing string ends the check with nothing removed.
        String consentString = sharedPreferences.getString("",null);
        if (consentString == null)
            return;
        // Characters 1 to 6 hold the 36-bit Created field of the TCF consent string. A string
        // shorter than 7 characters throws here, and the exception is not caught.
        String timeSeconds = consentString.substring(1, 7);
        long longValue = 0;
        for (int i = 0; i < timeSeconds.length(); i++) {
            // Each character adds 6 bits from its base64url index; for example "AAAABA" gives 64.
            // A character outside the alphabet adds -1.
            longValue = (longValue * 64) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".indexOf(timeSeconds.charAt(i));
        }
        // Created counts tenths of a second, so times 100 gives milliseconds; for example 10
        // becomes 1000 ms.
        longValue = longValue*100;
        long currentDate = System.currentTimeMillis();
        // Integer division drops partial days, so the string is removed only after 366 full days.
        long days = (currentDate-longValue)
                /
                (24*60*60*1000);
        if (days > 365) {
            sharedPreferences.edit().remove("").apply();
        }
    }
    //</editor-fold">

    //<editor-fold desc="Detect ad configuration">
    public AdConfiguration detectAdConfiguration(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // The defaults of all zeros make missing strings fall through to NONE.
        String purposeConsent =
                sharedPreferences.getString(
                        "IABTCF_PurposeConsents", "0000000000");
        String purposeLi =
                sharedPreferences.getString(
                        "IABTCF_PurposeLegitimateInterests", "0000000000");
        String vendorConsent =
                sharedPreferences.getString(
                        "IABTCF_VendorConsents", "0");

        // A stored "0" is treated the same as no purposes granted.
        if (purposeConsent == null || purposeConsent.equals("0")) {
            purposeConsent = "0000000000";
        }

        if (purposeLi == null || purposeLi.equals("0")) {
            purposeLi = "0000000000";
        }

        //<editor-fold desc="logic setup">
        AdConfiguration adConfiguration = AdConfiguration.NONE;
        // Indexes up to 9 are read, so strings shorter than 10 characters give NONE.
        if (purposeConsent.length() >= 10
                && purposeLi.length() >= 10
        ) {
            adConfiguration = AdConfiguration.LIMITED;
            // Index i is purpose i+1: consent to purposes 1, 3 and 4 gives ALL, and purpose 1
            // alone gives NONPERSONALIZED; otherwise the result stays LIMITED.
            if ((purposeConsent.charAt(0) == '1')
                    && (purposeConsent.charAt(2) == '1')
                    && (purposeConsent.charAt(3) == '1')
            ) {
                adConfiguration = AdConfiguration.ALL;
            }
            else if (purposeConsent.charAt(0) == '1') {
                adConfiguration = AdConfiguration.NONPERSONALIZED;
            }

            // Purposes 2, 7, 9 and 10 each need consent or legitimate interest
            if (!(((purposeConsent.charAt(1) == '1'
                    || (purposeLi.charAt(1) == '1'))) &&
                    (
                            (purposeConsent.charAt(6) == '1' || (purposeLi.charAt(6) == '1'))
                    )&&
                    (
                            (purposeConsent.charAt(8) == '1'
                                    || purposeLi.charAt(8) == '1')
                    )&&
                    (
                            (purposeConsent.charAt(9) == '1' || purposeLi.charAt(9) == '1')
                    ))
            ) {
                // This overrides any earlier result. For example, consent "1000000000" with
                // legitimate interests "0100001011" keeps NONPERSONALIZED, but with all-zero
                // legitimate interests it becomes NONE.
                adConfiguration = AdConfiguration.NONE;
            }
        }
        //</editor-fold">
        return adConfiguration;
    }

    //</editor-fold">

    public enum AdConfiguration {
        /**
         * detectAdConfiguration returns ALL, NONPERSONALIZED, LIMITED or NONE, and callers treat
         * NONE, LIMITED and UNCLEAR as not consented.
         */
        ALL, NONPERSONALIZED, LIMITED, UNCLEAR, NONE
    }
}
