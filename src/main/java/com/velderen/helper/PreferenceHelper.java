/*
 * Reads and writes settings in the default SharedPreferences: JSON strings for the navigation
 * drawer, exit page, general language and review form labels, plus signed-in and biometric flags.
 * Each JSON getter parses through the fromJson of its type and returns null when activity is null.
 * Each setter writes under the same key string as its getter, so the two must match exactly. The
 * language and flag setters use apply; the other setters use commit.
 */
package com.velderen.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.deal.ReviewFormLabels;
import app.core.model.config.ExitPage;
import app.core.model.config.GeneralLanguage;

public class PreferenceHelper {
  Context context;
  Activity activity;

  public PreferenceHelper(Context context) {
    this.context = context;
    // A Context that is not an Activity throws ClassCastException here; a null context leaves both
    // fields null.
    activity = (Activity) context;
  }

  public String getNavigationDrawerJson(){
    String json = null;
    if(activity != null){
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Returns null when nothing was stored under the key.
      json = mPrefs.getString("navigation_drawwer_json", null);
    }
    return json;
  }

  public ExitPage getExitPage(){
    ExitPage exitPage = null;
    if(activity != null){
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      String json = mPrefs.getString("exit_page_json", null);
      // A missing key passes null to fromJson, so the result then depends on fromJson.
      exitPage = ExitPage.fromJson(json);
    }
    return exitPage;
  }

  public GeneralLanguage getGeneralLanguage(){
    GeneralLanguage generalLanguage = null;
    if(activity != null){
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      String json = mPrefs.getString("general_language_json", null);
      generalLanguage = GeneralLanguage.fromJson(json);
    }
    return generalLanguage;
  }


  public ReviewFormLabels getUserReview() {
    ReviewFormLabels form = null;
    if (activity != null) {
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      String json = mPrefs.getString("user_review_json", null);
      form = ReviewFormLabels.fromJson(json);
    }
    return form;
  }

  /**
   * Setters use context without a null check.
   */
  public void setBiometricEnabled(boolean value){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=prefs.edit();
    editor.putBoolean("is_biometric_enabled",value);
    // apply updates memory at once and writes to disk in the background, so a later read sees the
    // value.
    editor.apply();
  }

  public boolean isBiometricEnabled(){
    boolean isBiometricEnabled = false;
    if(context!=null) {
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Defaults to false if the flag was never set.
      isBiometricEnabled = mPrefs.getBoolean("is_biometric_enabled", false);
    }
    return isBiometricEnabled;
  }

  public void setSignedIn(boolean value){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=prefs.edit();
    editor.putBoolean("is_signed_in",value);
    editor.apply();
  }

  public boolean isSignedIn(){
    boolean isSignedIn = false;
    if(context!=null) {
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      isSignedIn = mPrefs.getBoolean("is_signed_in", false);
    }
    return isSignedIn;
  }


  public void setGeneralLanguageJson(String json){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=prefs.edit();
    editor.putString("general_language_json",json);
    editor.apply();
  }


  public void setNavigationDrawerJson(String json){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=prefs.edit();
    editor.putString("navigation_drawwer_json",json);
    // commit writes to disk on the calling thread before returning.
    editor.commit();
  }

  public void setExitPageJson(String json){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor=prefs.edit();
    editor.putString("exit_page_json",json);
    editor.commit();
  }

  public void setUserReviewJson(String json) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("user_review_json", json);
    editor.commit();
  }

}
