/*
 * Turns a JSONArray into Ad objects, one per element, using Ad.fromJson. On a JSONException the
 * stack trace is printed and the ads parsed so far are returned. For example, a failure at index 3
 * returns elements 0 to 2.
 */
package app.ads;

import android.app.ProgressDialog;

import app.entity.Ad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AdsJsonParser {
    public static ProgressDialog progressDialog;

    public static ArrayList<Ad> parseAds(JSONArray jsonarray) {
        ArrayList<Ad> arraylist = new ArrayList<Ad>();
        int i = 0;
        try
        {
            for(; i < jsonarray.length(); i++)
            {
                arraylist.add(Ad.fromJson(jsonarray.getJSONObject(i)));
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }

        return arraylist;
    }
}
